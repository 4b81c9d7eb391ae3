package com.draletor.DraleTor.map.so.parsemap;

/**
 * A plan (a store's polygon): its id and x,y pairs, as SoMapParse (the stand-in for the maker's
 * native parser) reads it.
 */
public class SoPlan {

    private final int id;
    private final float[] floatArray;

    SoPlan(int id, float[] floatArray) {
        this.id = id;
        this.floatArray = floatArray;
    }

    public int getId() {
        return id;
    }

    public float[] getFloatArray() {
        return floatArray;
    }
}
