/*
 * Places a string at a map point in a given size and colour. Point, text, size and colour have
 * setters; the two anchors and the drag flag have none, so they keep their defaults.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

/**
 * A text at a map point; size is in sp and the anchor a fraction of the text's box. Type code 1005.
 */
public class TextOverlayer extends Overlayer {

    private PointF pointF;

    private String desc;

    private float size;

    private int color;

    /**
     * Both anchors start at 0, not 0.5: with a 100x30 text box, the map point sits at box offset
     * (0, 0) rather than at its centre (50, 15).
     */
    private float anchorX;

    private float anchorY;

    private boolean draggable;

    public PointF getPointF() {
        return pointF;
    }

    public void setPointF(PointF pointF) {
        this.pointF = pointF;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public int getType() {
        return 1005;
    }
}
