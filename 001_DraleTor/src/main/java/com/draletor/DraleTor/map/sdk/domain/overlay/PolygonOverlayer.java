package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

import java.util.List;

/**
 * A filled polygon with an optional text inside. Type code 1006.
 */
public class PolygonOverlayer extends Overlayer {

    private List<PointF> pointFList;

    private float width;

    private int lineColor;

    private int fillColor;

    private boolean dashLine;

    private String desc;

    private int textColor;

    private float textSize;

    private PointF textPointF;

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

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isDashLine() {
        return dashLine;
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

    public PointF getTextPointF() {
        return textPointF;
    }

    @Override
    public int getType() {
        return 1006;
    }
}
