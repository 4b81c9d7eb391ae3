/*
 * Mutable bean for one user's shared position, the element type NetShareLocationListener delivers:
 * user id, building id, an int floor id, and float x and y, with plain getters and setters.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A shared user's location.
 */
public class NetShareLocation {

    private String userId;

    private String buildingId;

    /**
     * floorId is an int and buildingId a string, and nothing here checks that the floor belongs to
     * that building.
     */
    private int floorId;

    private float x;

    private float y;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
