/*
 * Plain holder whose setters store values as given. setPoints keeps the caller's list reference,
 * and area and bounds are never derived from the points here, so they must be set alongside them.
 */
package com.draletor.DraleTor.map.sdk.domain;

import android.graphics.PointF;

import java.util.List;

/**
 * An outline contour for the 2D path: kind 1-5, points, area and bounds.
 */
public class ShapeData {

    /**
     * GraphConfigResolver maps 1-5 to a GraphConfig. A kind never set stays 0, which resolve turns
     * into null.
     */
    private int kind;

    private List<PointF> points;

    private float area;

    private float left;

    private float right;

    private float top;

    private float bottom;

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

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
