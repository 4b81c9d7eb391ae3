package com.draletor.DraleTor.map.so.parsemap;

/**
 * A floor's header: its bounds and north angle, as SoMapParse (the stand-in for the maker's
 * native parser) reads it.
 */
public class SoHead {

    private final float x0;
    private final float y0;
    private final float x1;
    private final float y1;
    private final float northAngle;

    SoHead(float x0, float y0, float x1, float y1, float northAngle) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.northAngle = northAngle;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getNorthAngle() {
        return northAngle;
    }
}
