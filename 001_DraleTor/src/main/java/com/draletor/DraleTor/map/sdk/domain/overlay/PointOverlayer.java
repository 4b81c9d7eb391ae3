/*
 * Holds one dot: map point, pixel radius, colour and drag flag, each with a setter.
 * CircleOverlayer extends this class and overrides getType, so a check for type 1001 does not
 * match circles even though they are PointOverlayers.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

/**
 * A dot on the map; the radius is in pixels. Type code 1001.
 */
public class PointOverlayer extends Overlayer {

    private PointF pointF;

    private float radius;

    private int color;

    private boolean draggable;

    public PointF getPointF() {
        return pointF;
    }

    public void setPointF(PointF pointF) {
        this.pointF = pointF;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public int getType() {
        return 1001;
    }
}
