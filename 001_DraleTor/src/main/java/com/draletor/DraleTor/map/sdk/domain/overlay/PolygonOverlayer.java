/*
 * Inherits the vertex list, width, colour and dash flag from LineOverlayer and adds a fill colour
 * and an optional text. Only the fill colour has a setter; the text fields start null or zero, and
 * getType returns 1006 instead of 1002.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

/**
 * A filled polygon with an optional text inside. Type code 1006.
 */
public class PolygonOverlayer extends LineOverlayer {

    private int fillColor;

    private String desc;

    private int textColor;

    private float textSize;

    private PointF textPointF;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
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
