package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.LineType;

/**
 * A 2D-path area style: fill colour (minZoom), stroke colour (maxZoom), alpha, line type and
 * width. Integer.MAX_VALUE, or null for the line type, marks a value left unset.
 */
public abstract class OutlinedGraph implements Graph {

    /**
     * Per the class comment minZoom is the fill colour and maxZoom the stroke colour; StoreGraph
     * exposes them under those names.
     */
    private int minZoom = Integer.MAX_VALUE;

    private int maxZoom = Integer.MAX_VALUE;

    /**
     * Unlike LineGraph, alpha here has its own field.
     */
    private int alpha = Integer.MAX_VALUE;

    private LineType lineType;

    /**
     * The same unset mark as LineGraph: (float) Integer.MAX_VALUE is 2147483648f, so compare
     * against the float form.
     */
    private float lineWidth = (float) Integer.MAX_VALUE;

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public LineType getLineType() {
        return lineType;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
