package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * A 3D-path store style: fill colour, alpha and line colour are the LineGraph values minZoom,
 * maxZoom and zIndex; the highlight colour fills a selected store.
 */
public class ObjectStyle extends LineGraph {

    /**
     * Starts at Integer.MAX_VALUE like the inherited values, marking the highlight colour unset.
     */
    private int highlightColor = Integer.MAX_VALUE;

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.Store;
    }

    /**
     * These getters and setters share storage with minZoom, maxZoom and zIndex: setFillColor
     * changes getMinZoom too, since both names address one value.
     */
    public int getFillColor() {
        return getMinZoom();
    }

    public void setFillColor(int fillColor) {
        setMinZoom(fillColor);
    }

    public int getAlpha() {
        return getMaxZoom();
    }

    public void setAlpha(int alpha) {
        setMaxZoom(alpha);
    }

    public int getLineColor() {
        return getZIndex();
    }

    public void setLineColor(int lineColor) {
        setZIndex(lineColor);
    }
}
