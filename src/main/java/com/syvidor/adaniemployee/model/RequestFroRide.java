/*
 * Carries one ride request as a plain Serializable data object: two integer request IDs, a
 * passenger count, the user ID, a current latitude and longitude, a port ID, start and end place
 * names with their coordinates, a schedule date, distance, estimated time, vehicle type and a port
 * ID near the user. The constructor fills every field in one call, each field then has its own
 * getter and setter, and toString prints them all. Every value except the three ints is an
 * unchecked String, so nothing here parses, validates or rejects null.
 */
package com.syvidor.adaniemployee.model;

import java.io.Serializable;

public class RequestFroRide implements Serializable
{
    int FromReqId;
    int ToReqId;
    int Passengers;
    String UserId;
    /**
     * Latitude and Longitude are kept apart from the from/to coordinates below, and the
     * constructor receives PORTID between them, so its argument order there is latitude, port ID,
     * longitude.
     */
    String Latitude;
    String PORTID;
    String Longitude;
    String FromLocation;
    String toLocation;
    /**
     * These are the endpoint coordinates, and the constructor takes them grouped by axis as
     * fromlat, tolat, fromlong, tolong rather than as two latitude and longitude pairs.
     */
    String fromlat;
    String tolat;
    String fromlong;
    String tolong;
    /**
     * The date, distance and estimated time are stored as the text given, with no format or unit
     * checked here.
     */
    String SchedureDate;
    String Distance;
    String EstimatedTime;
    String VehicleType;
    String mStrPortIdNearUser;

    /**
     * With fifteen String parameters in a fixed order, swapping two of them still compiles and
     * just stores the values in the wrong fields.
     */
    public RequestFroRide(int formReqId, int toReqId, int passengers, String userId, String latitude, String PORTID, String longitude,
                          String fromLocation, String toLocation, String fromlat, String tolat, String fromlong, String tolong, String schedureDate,
                          String distance, String estimatedTime, String strVehicleType, String strPortIdNearUser)
    {
        FromReqId = formReqId;
        ToReqId = toReqId;
        Passengers = passengers;
        UserId = userId;
        Latitude = latitude;
        // The this. prefix is required where a parameter has the same name as its field; without
        // it the parameter would be assigned to itself and the field left null.
        this.PORTID = PORTID;
        Longitude = longitude;
        FromLocation = fromLocation;
        this.toLocation = toLocation;
        this.fromlat = fromlat;
        this.tolat = tolat;
        this.fromlong = fromlong;
        this.tolong = tolong;
        SchedureDate = schedureDate;
        Distance = distance;
        EstimatedTime = estimatedTime;
        // The last two parameters carry str prefixes but are stored in VehicleType and
        // mStrPortIdNearUser.
        VehicleType = strVehicleType;
        mStrPortIdNearUser = strPortIdNearUser;
    }

    public int getFromReqId() {
        return FromReqId;
    }

    public void setFromReqId(int fromReqId) {
        FromReqId = fromReqId;
    }

    public int getToReqId() {
        return ToReqId;
    }

    public void setToReqId(int toReqId) {
        ToReqId = toReqId;
    }

    public int getPassengers() {
        return Passengers;
    }

    public void setPassengers(int passengers) {
        Passengers = passengers;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getPORTID() {
        return PORTID;
    }

    public void setPORTID(String PORTID) {
        this.PORTID = PORTID;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getFromLocation() {
        return FromLocation;
    }

    public void setFromLocation(String fromLocation) {
        FromLocation = fromLocation;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getFromlat() {
        return fromlat;
    }

    public void setFromlat(String fromlat) {
        this.fromlat = fromlat;
    }

    public String getTolat() {
        return tolat;
    }

    public void setTolat(String tolat) {
        this.tolat = tolat;
    }

    public String getFromlong() {
        return fromlong;
    }

    public void setFromlong(String fromlong) {
        this.fromlong = fromlong;
    }

    public String getTolong() {
        return tolong;
    }

    public void setTolong(String tolong) {
        this.tolong = tolong;
    }

    public String getSchedureDate() {
        return SchedureDate;
    }

    public void setSchedureDate(String schedureDate) {
        SchedureDate = schedureDate;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getEstimatedTime() {
        return EstimatedTime;
    }

    public void setEstimatedTime(String estimatedTime) {
        EstimatedTime = estimatedTime;
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }

    public String getmStrPortIdNearUser() {
        return mStrPortIdNearUser;
    }

    public void setmStrPortIdNearUser(String mStrPortIdNearUser) {
        this.mStrPortIdNearUser = mStrPortIdNearUser;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and wraps String values in single quotes, so a
        // null one prints as the text 'null', for example UserId='null'.
        return "RequestFroRide{" +
                "FromReqId=" + FromReqId +
                ", ToReqId=" + ToReqId +
                ", Passengers=" + Passengers +
                ", UserId='" + UserId + '\'' +
                ", Latitude='" + Latitude + '\'' +
                ", PORTID='" + PORTID + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", FromLocation='" + FromLocation + '\'' +
                ", toLocation='" + toLocation + '\'' +
                ", fromlat='" + fromlat + '\'' +
                ", tolat='" + tolat + '\'' +
                ", fromlong='" + fromlong + '\'' +
                ", tolong='" + tolong + '\'' +
                ", SchedureDate='" + SchedureDate + '\'' +
                ", Distance='" + Distance + '\'' +
                ", EstimatedTime='" + EstimatedTime + '\'' +
                ", VehicleType='" + VehicleType + '\'' +
                ", mStrPortIdNearUser='" + mStrPortIdNearUser + '\'' +
                '}';
    }
}
