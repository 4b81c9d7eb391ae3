/*
 * Keeps a list of map points with width, colour and a dash flag. PolygonOverlayer extends this
 * class, so changes here also reach polygons. setPointFList stores the caller's list itself, so
 * later edits to it show through.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

import java.util.List;

/**
 * A line through map points; the width is in pixels. Type code 1002.
 */
public class LineOverlayer extends Overlayer {

    private List<PointF> pointFList;

    private float width;

    private int lineColor;

    /**
     * No setter exists, so a new line reads false, a solid line.
     */
    private boolean dashLine;

    public List<PointF> getPointFList() {
        return pointFList;
    }

    public void setPointFList(List<PointF> pointFList) {
        this.pointFList = pointFList;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isDashLine() {
        return dashLine;
    }

    @Override
    public int getType() {
        return 1002;
    }
}
