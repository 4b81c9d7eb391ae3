/*
 * Keeps what the 3D view needs to draw one bitmap overlayer as a textured quad at its anchor: the
 * vertex array and texture names, and the bitmap's size in pixels and in normalised units. Setters
 * store the values as given, without checks.
 */
package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A BitmapOverlayer in 3D: world anchor, VAO id, texture id, bitmap width and height in pixels,
 * and normalised width and height.
 */
public class ZoneMarker extends ShapeBase {

    /**
     * World point; world z sits in PointF.y, so worldToMap(anchor.x, anchor.y) gives back map
     * coordinates.
     */
    private PointF anchor;

    /**
     * GL vertex array name; at its default of 0 nothing is bound.
     */
    private int vao;

    private int texture;

    private int bitmapWidth;

    private int bitmapHeight;

    private float normalizedWidth;

    private float normalizedHeight;

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public int getVao() {
        return vao;
    }

    public void setVao(int vao) {
        this.vao = vao;
    }

    public int getTexture() {
        return texture;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setNormalizedWidth(float normalizedWidth) {
        this.normalizedWidth = normalizedWidth;
    }

    public float getNormalizedHeight() {
        return normalizedHeight;
    }

    public void setNormalizedHeight(float normalizedHeight) {
        this.normalizedHeight = normalizedHeight;
    }
}
