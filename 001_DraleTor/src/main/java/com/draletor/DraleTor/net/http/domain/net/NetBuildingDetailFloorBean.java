/*
 * Mutable bean for one floor, used in both lists of NetBuildingDetailBean: an int id, an int floor
 * number and a name, each with a getter and setter.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A floor of a building.
 */
public class NetBuildingDetailFloorBean {

    private int floorId;

    private int floorNum;

    private String floorName;

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getFloorNum() {
        return floorNum;
    }

    public void setFloorNum(int floorNum) {
        this.floorNum = floorNum;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
