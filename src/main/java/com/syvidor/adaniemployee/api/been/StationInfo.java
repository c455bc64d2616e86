/*
 * Plain holder for a station's id, name, city, place id and coordinates, with the coordinates kept
 * as text. HomeFragment treats an id of 0 as no selection and joins the latitude and longitude
 * with "," for a route lookup. cityName and placeID can be set but have no getters.
 */
package com.syvidor.adaniemployee.api.been;

/**
 * A station (geofence) or a named place: every field starts as "" or 0, so getters never give null.
 */
public class StationInfo {

    /**
     * 0 means no station chosen; a new StationInfo is therefore what clears a selection.
     */
    private int stationId = 0;
    private String stationName = "";
    private String cityName = "";
    private String placeID = "";
    private String latitide = "";
    private String longitude = "";

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public String getLatitide() {
        return latitide;
    }

    public void setLatitide(String latitide) {
        this.latitide = latitide;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
