/*
 * Read-only holder for one shared position: user id, building id, an int floor id, and float x and
 * y on that floor.
 */
package com.draletor.DraleTor.net.http.domain.back;

/**
 * A shared location.
 */
public class HttpBackShareLocation {

    private String userid;

    private String buildId;

    private int floorId;

    private float x;

    private float y;

    public String getUserid() {
        return userid;
    }

    public String getBuildId() {
        return buildId;
    }

    public int getFloorId() {
        return floorId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
