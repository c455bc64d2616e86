/*
 * Groups one future trip's header fields (request ID, name, source and destination station names
 * and a date-time string) with a list of FutureTripItemDetail rows. The getter and setter pair for
 * the list is named ProductList.
 */
package com.syvidor.adaniemployee.api.been;

import java.util.ArrayList;

public class FutureTripHeaderInfo {
    private String ReqID;
    private String name;
    private String FromSName;
    private String ToSName;
    private String datetimes;
    /**
     * Starts as an empty list, so getProductList can be iterated before any setter runs. The
     * getter returns this same list, so a caller's changes to it show up here.
     */
    private ArrayList<FutureTripItemDetail> list = new ArrayList<FutureTripItemDetail>();

    public String getReqID() {
        return ReqID;
    }
    public void setReqID(String ReqID) {
        this.ReqID = ReqID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFromSName() {
        return FromSName;
    }

    public void setFromSName(String FromSName) {
        this.FromSName = FromSName;
    }

    public String getToSName() {
        return ToSName;
    }

    public void setToSName(String ToSName) {
        this.ToSName = ToSName;
    }

    public String getDatetimes() {
        return datetimes;
    }

    public void setDatetimes(String datetimes) {
        this.datetimes = datetimes;
    }

    public ArrayList<FutureTripItemDetail> getProductList() {
        return list;
    }

    public void setProductList(ArrayList<FutureTripItemDetail> list) {
        this.list = list;
    }
}
