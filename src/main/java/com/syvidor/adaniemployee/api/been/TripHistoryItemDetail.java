/*
 * Serializable bean of ten String fields with a get/set pair each, so it can travel in an Intent
 * or Bundle. Unlike StationInfo, no field has a start value, so every getter returns null until
 * its setter has been called. Callers that show these values need to cope with null themselves,
 * for example through AppUtill.checkResponce, which turns null into "N/A".
 */
package com.syvidor.adaniemployee.api.been;

import java.io.Serializable;

/**
 * One leg of a past trip as the history list shows it; values are kept as the server gives them.
 */
public class TripHistoryItemDetail implements Serializable {

    /**
     * Numbers such as KM and TotalTime are held as text, so any arithmetic on them needs parsing
     * first.
     */
    private String FromStation;
    private String ToStation;
    private String KM;
    private String TotalKM;
    private String Time;
    private String TotalTime;
    private String Status;
    private String DriverName;
    private String TripStartTime;
    private String TripEndTime;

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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String DriverName) {
        this.DriverName = DriverName;
    }

    public String getTripStartTime() {
        return TripStartTime;
    }

    public void setTripStartTime(String TripStartTime) {
        this.TripStartTime = TripStartTime;
    }

    public String getTripEndTime() {
        return TripEndTime;
    }

    public void setTripEndTime(String TripEndTime) {
        this.TripEndTime = TripEndTime;
    }
}
