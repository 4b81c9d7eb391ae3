package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A PolygonOverlayer in 3D: world points (route), label point (start), fill index count
 * (spacing), fill VAO (columns), outline VAO (rows), label VAO (margin) and texture (count),
 * label bitmap width (depth) and height (tier), normalised width (padding) and height (radius).
 */
public class GridShape extends ShapeBase {

    private List<PointF> route;

    private PointF start;

    private int spacing;

    private int columns;

    private int rows;

    private int margin;

    private int count;

    private int depth;

    private int tier;

    private float padding;

    private float radius;

    public List<PointF> getRoute() {
        return route;
    }

    public void setRoute(List<PointF> route) {
        this.route = route;
    }

    public PointF getStart() {
        return start;
    }

    public void setStart(PointF start) {
        this.start = start;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
