package com.draletor.DraleTor.map.so.parsemap;

/**
 * A store's label point, as SoMapParse (the stand-in for the maker's native parser) reads it.
 */
public class SoPoi {

    private final int id;
    private final float x;
    private final float y;

    SoPoi(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
