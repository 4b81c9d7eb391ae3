/*
 * Reuses PointOverlayer's point, radius, colour and drag flag and overrides getType, so 1007
 * replaces 1001. Only the line width has a setter; line colour, text, text colour and text size
 * keep zero or null defaults.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

/**
 * A circle round a map point with an optional text. Type code 1007.
 */
public class CircleOverlayer extends PointOverlayer {

    private float lineWidth;

    private int lineColor;

    private String desc;

    private int textColor;

    private float textSize;

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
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

    @Override
    public int getType() {
        return 1007;
    }
}
