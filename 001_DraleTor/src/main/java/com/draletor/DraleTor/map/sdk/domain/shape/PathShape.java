package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A CircleOverlayer in 3D: world centre (origin), map rim (points), world rim (outline), fill
 * VAO (color), outline VAO (strokeWidth), label VAO (alpha) and texture (count), label bitmap
 * width (level) and height (floor), normalised width (scale) and height (radius).
 */
public class PathShape extends ShapeBase {

    private PointF origin;

    private List<PointF> points;

    private List<PointF> outline;

    private int color;

    private int strokeWidth;

    private int alpha;

    private int count;

    private int level;

    private int floor;

    private float scale;

    private float radius;

    public PointF getOrigin() {
        return origin;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public List<PointF> getOutline() {
        return outline;
    }

    public void setOutline(List<PointF> outline) {
        this.outline = outline;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
