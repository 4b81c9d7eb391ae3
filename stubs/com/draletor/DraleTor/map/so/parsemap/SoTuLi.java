package com.draletor.DraleTor.map.so.parsemap;

/**
 * A facility (legend icon): its id, icon type and point, as SoMapParse (the stand-in for the
 * maker's native parser) reads it.
 */
public class SoTuLi {

    private final int id;
    private final int itype;
    private final float x;
    private final float y;

    SoTuLi(int id, int itype, float x, float y) {
        this.id = id;
        this.itype = itype;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public int getItype() {
        return itype;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
