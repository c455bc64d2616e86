/*
 * Shares one source and one destination StationInfo across the app through a lazily made single
 * instance; both fields start as new StationInfo objects, so the getters return null only after a
 * setter stores null.
 */
package com.syvidor.adaniemployee.api;

import com.syvidor.adaniemployee.api.been.StationInfo;

public class ApiModel {

    private static ApiModel BUS_API_MODEL = null;

    private StationInfo sorcLocation = new StationInfo();
    private StationInfo destLocation = new StationInfo();

    public StationInfo getSorcLocation() {
        return sorcLocation;
    }

    public void setSorcLocation(StationInfo sorcLocation) {
        this.sorcLocation = sorcLocation;
    }

    public StationInfo getDestLocation() {
        return destLocation;
    }

    public void setDestLocation(StationInfo destLocation) {
        this.destLocation = destLocation;
    }

    /**
     * Synchronized so that two threads calling this first cannot each create their own instance.
     */
    public static synchronized ApiModel getInstatnce() {
        if (null == BUS_API_MODEL) {
            BUS_API_MODEL = new ApiModel();
        }
        return BUS_API_MODEL;
    }

}
