/*
 * Mutable bean for a POI's place on a floor, the element type that both NetPoiSearchListener and
 * NetIdPointListener deliver: a string id, a name, an int floor id, and float x and y.
 */
package com.draletor.DraleTor.net.http.domain.net;

/**
 * A POI's place on a floor: a search result or a facility point.
 */
public class NetPoiPointBean {

    private String poiId;

    private String poiName;

    private int floorId;

    /**
     * x and y are only meaningful together with floorId, which says which floor they lie on.
     */
    private float x;

    private float y;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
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
