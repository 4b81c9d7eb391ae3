package com.draletor.DraleTor.map.sdk.domain;

import android.graphics.PointF;

import java.util.List;

/**
 * An outline contour for the 2D path: kind 1-5 and points. The slots hold area (centerX), left
 * (centerY), right (width), top (height) and bottom (rotation).
 */
public class ShapeData {

    private int kind;

    private List<PointF> points;

    private float centerX;

    private float centerY;

    private float width;

    private float height;

    private float rotation;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
