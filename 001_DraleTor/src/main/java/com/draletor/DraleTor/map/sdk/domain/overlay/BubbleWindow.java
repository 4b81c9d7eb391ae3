/*
 * Holds a raw Bitmap rather than a BitmapInformation, plus a map point and pixel offsets. Only the
 * point and the bitmap have setters; the two offsets and draggable have none here, so a new
 * instance reads 0, 0 and false.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A bitmap shown above a map point, shifted by an offset in pixels. Type code 1008.
 */
public class BubbleWindow extends Overlayer {

    private PointF pointF;

    private Bitmap bitmapDescriptor;

    private int xOffset;

    private int yOffset;

    private boolean draggable;

    public PointF getPointF() {
        return pointF;
    }

    public void setPointF(PointF pointF) {
        this.pointF = pointF;
    }

    public Bitmap getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public void setBitmapDescriptor(Bitmap bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public int getxOffset() {
        return xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public int getType() {
        return 1008;
    }
}
