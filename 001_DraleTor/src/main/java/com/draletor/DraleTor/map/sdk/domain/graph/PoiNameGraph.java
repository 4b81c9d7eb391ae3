package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * A label style: text colour, colour of a selected store's label, and text size.
 * Integer.MAX_VALUE marks a value left unset.
 */
public class PoiNameGraph implements Graph {

    /**
     * There are no setters, so these keep Integer.MAX_VALUE, the unset mark, unless the fields are
     * written directly.
     */
    private int color = Integer.MAX_VALUE;

    private int strokeColor = Integer.MAX_VALUE;

    /**
     * Unset size reads as 2147483648f, the float rounding of the int mark.
     */
    private float textSize = (float) Integer.MAX_VALUE;

    public int getColor() {
        return color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.PoiName;
    }
}
