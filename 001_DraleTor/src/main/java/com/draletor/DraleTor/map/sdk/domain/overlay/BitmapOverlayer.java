/*
 * Describes an icon marker fixed to one map point, with optional title text drawn in the given
 * size and colour. Every field but the anchor starts at Java's default, so an unset title colour
 * reads 0 and an unset titleSize reads 0.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;

/**
 * An icon at a map point with an optional title; the anchor is a fraction of the icon's size. Type
 * code 1003.
 */
public class BitmapOverlayer extends Overlayer {

    private PointF pointF;

    private BitmapInformation icon;

    /**
     * Starts at the icon's centre: for a 40x20 icon, (0.5, 0.5) puts icon pixel (20, 10) on
     * pointF. There is no setter, so the anchor changes only through the PointF that
     * getAnchorPoint returns, which is this field itself.
     */
    private PointF anchorPoint = new PointF(0.5f, 0.5f);

    private String title;

    private float titleSize;

    private int titleColor;

    private boolean draggable;

    public PointF getPointF() {
        return pointF;
    }

    public void setPointF(PointF pointF) {
        this.pointF = pointF;
    }

    public BitmapInformation getIcon() {
        return icon;
    }

    public void setIcon(BitmapInformation icon) {
        this.icon = icon;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public int getType() {
        return 1003;
    }
}
