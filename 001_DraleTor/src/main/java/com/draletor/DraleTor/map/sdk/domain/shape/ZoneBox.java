package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A TextOverlayer in 3D: world point (centroid), VAO id (cornerY), texture id (cornerX), bitmap
 * width (gloss) and height (thickness), normalised width (tilt) and height (weight).
 */
public class ZoneBox extends ShapeBase {

    private PointF centroid;

    private int cornerX;

    private int cornerY;

    private int gloss;

    private int thickness;

    private float tilt;

    private float weight;

    public PointF getCentroid() {
        return centroid;
    }

    public void setCentroid(PointF centroid) {
        this.centroid = centroid;
    }

    public int getCornerX() {
        return cornerX;
    }

    public void setCornerX(int cornerX) {
        this.cornerX = cornerX;
    }

    public int getCornerY() {
        return cornerY;
    }

    public void setCornerY(int cornerY) {
        this.cornerY = cornerY;
    }

    public int getGloss() {
        return gloss;
    }

    public void setGloss(int gloss) {
        this.gloss = gloss;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
