/*
 * Groups a past trip's header fields (source and destination station names, a name and a date-time
 * string) with a list of TripHistoryItemDetail rows.
 */
package com.syvidor.adaniemployee.api.been;

import java.util.ArrayList;

public class TripHistoryHeaderInfo {
    private String FromSName;
    private String ToSName;
    private String name;
    private String datetimes;
    /**
     * Starts empty, so getProductList returns null only after setProductList(null). The getter
     * hands out this same list, not a copy.
     */
    private ArrayList<TripHistoryItemDetail> list = new ArrayList<TripHistoryItemDetail>();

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatetimes() {
        return datetimes;
    }

    public void setDatetimes(String datetimes) {
        this.datetimes = datetimes;
    }

    public ArrayList<TripHistoryItemDetail> getProductList() {
        return list;
    }

    public void setProductList(ArrayList<TripHistoryItemDetail> list) {
        this.list = list;
    }
}
