/*
 * Read-only holder for one building in a city listing: its id, name, logo string and a
 * longitude/latitude pair, all exposed through getters without setters.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A building in a city's list.
 */
public class HttpBackCityListBean {

    private String buildId;

    private String buildNameCn;

    private String logo;

    private double longi;

    private double lati;

    public String getBuildId() {
        return buildId;
    }

    public String getBuildNameCn() {
        return buildNameCn;
    }

    public String getLogo() {
        return logo;
    }

    public double getLongi() {
        return longi;
    }

    public double getLati() {
        return lati;
    }
}
