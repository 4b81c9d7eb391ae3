package com.draletor.DraleTor.net.http.domain.back;

/**
 * A POI's place on a floor, as a search result or a facility point.
 */
public class HttpBackPOIPoint {

    private String poiId;

    private String poiName;

    private int floorId;

    /**
     * x and y default to 0, which cannot be told apart from a real point at 0.
     */
    private float x;

    private float y;

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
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
