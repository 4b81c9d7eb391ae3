package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * A map style; the paint builders pick the paints by its config.
 */
public interface Graph {
    /**
     * One config may be shared by several classes, such as OutLine.
     */
    GraphConfig getGraphConfig();
}
