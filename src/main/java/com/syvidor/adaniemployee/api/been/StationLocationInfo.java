/*
 * Holds a station's latitude and longitude as strings.
 */
package com.syvidor.adaniemployee.api.been;

public class StationLocationInfo {

    private String stationlat,stationlongi;

    /**
     * Copies both coordinates from stationInfo into this object without parsing them; a null
     * argument throws NullPointerException.
     */
    public void copyObject(StationLocationInfo stationInfo) {
        setstationlat(stationInfo.getstationlat());
        setstationlongi(stationInfo.getstationlongi());
    }

    public String getstationlat() {
        return stationlat;
    }
    public void setstationlat(String stationlat) {
        this.stationlat = stationlat;
    }

    public String getstationlongi() {
        return stationlongi;
    }
    public void setstationlongi(String stationlongi) {
        this.stationlongi = stationlongi;
    }
}
