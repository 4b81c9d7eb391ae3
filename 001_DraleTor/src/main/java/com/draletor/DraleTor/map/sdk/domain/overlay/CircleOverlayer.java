package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

/**
 * A circle round a map point with an optional text. Type code 1007.
 */
public class CircleOverlayer extends Overlayer {

    private PointF pointF;

    private float radius;

    private float lineWidth;

    private int color;

    private int lineColor;

    private String desc;

    private int textColor;

    private float textSize;

    private boolean draggable;

    public PointF getPointF() {
        return pointF;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public String getDesc() {
        return desc;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public int getType() {
        return 1007;
    }
}
