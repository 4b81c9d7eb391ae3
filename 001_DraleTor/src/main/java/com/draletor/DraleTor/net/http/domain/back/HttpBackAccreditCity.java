/*
 * Read-only holder for one city entry: an int id, two name strings and a coordinate pair, exposed
 * only through getters.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A city where indoor maps are available.
 */
public class HttpBackAccreditCity {

    private int regionId;

    private String regionName;

    private String nameStr;

    /**
     * Both coordinates stay 0.0 when nothing assigns them.
     */
    private double longi;

    private double lati;

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getNameStr() {
        return nameStr;
    }

    public double getLongi() {
        return longi;
    }

    public double getLati() {
        return lati;
    }
}
