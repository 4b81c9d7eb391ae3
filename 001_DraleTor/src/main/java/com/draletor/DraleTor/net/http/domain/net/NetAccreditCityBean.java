/*
 * Mutable bean for one city with indoor maps, the element type NetAccreditCityListener delivers on
 * success: id, name, cityPinYin and coordinates, each with a plain getter and setter.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A city where indoor maps are available.
 */
public class NetAccreditCityBean {

    private int cityId;

    private String cityName;

    /**
     * cityPinYin is a separate string from cityName, and nothing here derives one from the other.
     */
    private String cityPinYin;

    private double longitude;

    private double latitude;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityPinYin() {
        return cityPinYin;
    }

    public void setCityPinYin(String cityPinYin) {
        this.cityPinYin = cityPinYin;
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
