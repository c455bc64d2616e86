/*
 * Serializable row for one leg of a future trip, holding the time, the from and to stations, the
 * distances, the total time and the request ID, all as unparsed strings.
 */
package com.syvidor.adaniemployee.api.been;

import java.io.Serializable;

public class FutureTripItemDetail implements Serializable{

    private String Time;
    private String FromStation;
    private String ToStation;
    /**
     * KM and TotalKM are strings, so callers must parse them before any arithmetic.
     */
    private String KM;
    private String TotalTime;
    private String TotalKM;
    private String REQUESTID;

    public String getFromStation() {
        return FromStation;
    }

    public void setFromStation(String FromStation) {
        this.FromStation = FromStation;
    }

    public String getToStation() {
        return ToStation;
    }

    public void setToStation(String ToStation) {
        this.ToStation = ToStation;
    }

    public String getKM() {
        return KM;
    }

    public void setKM(String KM) {
        this.KM = KM;
    }

    public String getTotalKM() {
        return TotalKM;
    }

    public void setTotalKM(String TotalKM) {
        this.TotalKM = TotalKM;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getTotalTime() {
        return TotalTime;
    }

    public void setTotalTime(String TotalTime) {
        this.TotalTime = TotalTime;
    }

    /**
     * The accessors for REQUESTID are named getRequestID and setRequestID, which differs from the
     * field's spelling.
     */
    public String getRequestID() {
        return REQUESTID;
    }

    public void setRequestID(String REQUESTID) {
        this.REQUESTID = REQUESTID;
    }
}
