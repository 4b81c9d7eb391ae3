package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * A 2D-path store style: fill and stroke colour are the OutlinedGraph values minZoom and maxZoom;
 * color fills a selected store.
 */
public class StoreGraph extends OutlinedGraph {

    /**
     * The selected-store fill has its own field, starting at the Integer.MAX_VALUE unset mark.
     */
    private int color = Integer.MAX_VALUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.Store;
    }

    /**
     * Fill and stroke share storage with minZoom and maxZoom, so setting either name changes both.
     */
    public int getFillColor() {
        return getMinZoom();
    }

    public void setFillColor(int fillColor) {
        setMinZoom(fillColor);
    }

    public int getStrokeColor() {
        return getMaxZoom();
    }

    public void setStrokeColor(int strokeColor) {
        setMaxZoom(strokeColor);
    }
}
