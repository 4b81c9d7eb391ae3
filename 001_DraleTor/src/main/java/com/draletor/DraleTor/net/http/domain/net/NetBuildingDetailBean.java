/*
 * Mutable bean for a building's detail, the value NetBuildingDetailListener hands to onSuccess:
 * id, name, floor count, default floor, an address with province, city and county, and two lists
 * of NetBuildingDetailFloorBean. Every field has a plain getter and setter with no checks, so
 * whoever builds one must fill the lists itself, and unset lists stay null.
 */
package com.draletor.DraleTor.net.http.domain.net;

import java.util.List;

/**
 * A building's detail and its floors.
 */
public class NetBuildingDetailBean {

    private String buildingId;

    private String buildingName;

    /**
     * floorCount is an independent int, and no setter keeps it in step with the sizes of
     * overgroundList and undergroundList.
     */
    private int floorCount;

    /**
     * defaultFloor is an int, and no link is enforced to any floorId or floorNum in the lists.
     */
    private int defaultFloor;

    private String buildingAddress;

    private String buildingProvince;

    private String buildingCity;

    private String buildingCounty;

    private List<NetBuildingDetailFloorBean> overgroundList;

    private List<NetBuildingDetailFloorBean> undergroundList;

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

    public int getFloorCount() {
        return floorCount;
    }

    public void setFloorCount(int floorCount) {
        this.floorCount = floorCount;
    }

    public int getDefaultFloor() {
        return defaultFloor;
    }

    public void setDefaultFloor(int defaultFloor) {
        this.defaultFloor = defaultFloor;
    }

    public String getBuildingAddress() {
        return buildingAddress;
    }

    public void setBuildingAddress(String buildingAddress) {
        this.buildingAddress = buildingAddress;
    }

    public String getBuildingProvince() {
        return buildingProvince;
    }

    public void setBuildingProvince(String buildingProvince) {
        this.buildingProvince = buildingProvince;
    }

    public String getBuildingCity() {
        return buildingCity;
    }

    public void setBuildingCity(String buildingCity) {
        this.buildingCity = buildingCity;
    }

    public String getBuildingCounty() {
        return buildingCounty;
    }

    public void setBuildingCounty(String buildingCounty) {
        this.buildingCounty = buildingCounty;
    }

    public List<NetBuildingDetailFloorBean> getOvergroundList() {
        return overgroundList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show through
     * getOvergroundList; setUndergroundList behaves the same way.
     */
    public void setOvergroundList(List<NetBuildingDetailFloorBean> overgroundList) {
        this.overgroundList = overgroundList;
    }

    public List<NetBuildingDetailFloorBean> getUndergroundList() {
        return undergroundList;
    }

    public void setUndergroundList(List<NetBuildingDetailFloorBean> undergroundList) {
        this.undergroundList = undergroundList;
    }
}
