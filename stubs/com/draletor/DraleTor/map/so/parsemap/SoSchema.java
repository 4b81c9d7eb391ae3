package com.draletor.DraleTor.map.so.parsemap;

/**
 * A schema (a store covering plans): its id, x,y pairs, label point and the ids of the plans it
 * covers, as SoMapParse (the stand-in for the maker's native parser) reads it.
 */
public class SoSchema {

    private final int id;
    private final float[] arrPoint;
    private final float[] poiPoint;
    private final int[] coverTopId;

    SoSchema(int id, float[] arrPoint, float[] poiPoint, int[] coverTopId) {
        this.id = id;
        this.arrPoint = arrPoint;
        this.poiPoint = poiPoint;
        this.coverTopId = coverTopId;
    }

    public int getId() {
        return id;
    }

    public float[] getArrPoint() {
        return arrPoint;
    }

    public float[] getPoiPoint() {
        return poiPoint;
    }

    public int[] getCoverTopId() {
        return coverTopId;
    }
}
