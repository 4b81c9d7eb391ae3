package com.draletor.DraleTor.map.sdk.domain.overlayData;

/**
 * The floor's header bounds: minX = x0, minY = y0, maxX = x1, maxY = y1; and, from
 * MapDataLoader, the normalisation: sideRatio is the short side over the long side, longSide the
 * long side, xLongSide whether x is the long side.
 */
public class OverlayParams {

    /**
     * Header bounds in map units, kept apart from the normalisation fields below.
     */
    private float minX;

    private float maxX;

    private float minY;

    private float maxY;

    /**
     * Short side over long side, so at most 1: bounds 0..200 in x and 0..100 in y give longSide
     * 200, sideRatio 0.5 and xLongSide true.
     */
    private float sideRatio;

    private float longSide;

    private boolean xLongSide;

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setSideRatio(float sideRatio) {
        this.sideRatio = sideRatio;
    }

    public void setLongSide(float longSide) {
        this.longSide = longSide;
    }

    public void setXLongSide(boolean xLongSide) {
        this.xLongSide = xLongSide;
    }

    public float getSideRatio() {
        return sideRatio;
    }

    public float getLongSide() {
        return longSide;
    }

    public boolean isXLongSide() {
        return xLongSide;
    }
}
