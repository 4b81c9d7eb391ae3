/*
 * Caches per-polygon render state: the world points and label point, the fill index count, the VAO
 * and texture handles, and the label sizes. Every field starts at 0 or null, so each handle reads
 * 0 until its setter runs. bitmapWidth, bitmapHeight and normalizedWidth have setters but no
 * getters, so normalizedHeight is the only label size that can be read back through this class.
 */
package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A PolygonOverlayer in 3D: world points, label point, fill index count, fill, outline and label
 * VAOs, label texture, label bitmap width and height, and normalised width and height.
 */
public class GridShape extends ShapeBase {

    /**
     * Stored by reference, so edits to the caller's list after setPoints show here.
     */
    private List<PointF> points;

    private PointF labelPoint;

    /**
     * Kept apart from fillVao because a VAO handle carries no count of the indices to draw.
     */
    private int fillIndexCount;

    private int fillVao;

    private int outlineVao;

    private int labelVao;

    private int labelTexture;

    private int bitmapWidth;

    private int bitmapHeight;

    private float normalizedWidth;

    private float normalizedHeight;

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public PointF getLabelPoint() {
        return labelPoint;
    }

    public void setLabelPoint(PointF labelPoint) {
        this.labelPoint = labelPoint;
    }

    public int getFillIndexCount() {
        return fillIndexCount;
    }

    public void setFillIndexCount(int fillIndexCount) {
        this.fillIndexCount = fillIndexCount;
    }

    public int getFillVao() {
        return fillVao;
    }

    public void setFillVao(int fillVao) {
        this.fillVao = fillVao;
    }

    public int getOutlineVao() {
        return outlineVao;
    }

    public void setOutlineVao(int outlineVao) {
        this.outlineVao = outlineVao;
    }

    public int getLabelVao() {
        return labelVao;
    }

    public void setLabelVao(int labelVao) {
        this.labelVao = labelVao;
    }

    public int getLabelTexture() {
        return labelTexture;
    }

    public void setLabelTexture(int labelTexture) {
        this.labelTexture = labelTexture;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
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
