package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A BubbleWindow in 3D: world point (pivot), VAO id (top), texture id (left), bitmap width
 * (alpha) and height (depth), normalised width (angle) and height (zoom).
 */
public class ZoneLabel extends ShapeBase {

    private PointF pivot;

    private int top;

    private int left;

    private int alpha;

    private int depth;

    private float angle;

    private float zoom;

    public PointF getPivot() {
        return pivot;
    }

    public void setPivot(PointF pivot) {
        this.pivot = pivot;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
