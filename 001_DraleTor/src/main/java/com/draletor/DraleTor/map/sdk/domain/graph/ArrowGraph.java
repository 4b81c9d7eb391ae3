/*
 * The three fields have getters but no setters or constructor, so within this class they keep
 * their defaults of 0, 0f and null. getGraphConfig always returns GraphConfig.Path.
 */
package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;
import com.draletor.DraleTor.map.sdk.enums.LineType;

/**
 * The route line style: colour, width and line type.
 */
public class ArrowGraph implements Graph {

    private int color;

    private float lineWidth;

    private LineType lineType;

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public LineType getLineType() {
        return lineType;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.Path;
    }
}
