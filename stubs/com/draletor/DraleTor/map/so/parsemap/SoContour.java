package com.draletor.DraleTor.map.so.parsemap;

/**
 * An outline contour: its kind (1 outline, 2 blank, 3 public, 4 river, 5 path) and x,y pairs, as
 * SoMapParse (the stand-in for the maker's native parser) reads it.
 */
public class SoContour {

    private final int type;
    private final float[] floatArray;

    SoContour(int type, float[] floatArray) {
        this.type = type;
        this.floatArray = floatArray;
    }

    public int getType() {
        return type;
    }

    public float[] getFloatArray() {
        return floatArray;
    }
}
