package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A BitmapOverlayer in 3D: world anchor, VAO id (height), texture id (width), bitmap width
 * (opacity) and height (elevation) in pixels, normalised width (rotation) and height (scale).
 */
public class ZoneMarker extends ShapeBase {

    private PointF anchor;

    private int height;

    private int width;

    private int opacity;

    private int elevation;

    private float rotation;

    private float scale;

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
