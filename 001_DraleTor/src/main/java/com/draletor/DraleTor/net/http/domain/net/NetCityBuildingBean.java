/*
 * Mutable bean for one building in a city, the element type NetCityBuildingListener delivers as
 * one page of results: id, name, logo, longitude and latitude.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A building in a city.
 */
public class NetCityBuildingBean {

    private String buildingId;

    private String buildingName;

    /**
     * logo is stored as a plain string with no format check, holding whatever a caller sets.
     */
    private String logo;

    /**
     * The coordinates are doubles that stay 0.0 until they are set.
     */
    private double longitude;

    private double latitude;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
