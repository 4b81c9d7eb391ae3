package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The floor outline style of the 2D path.
 */
public class OutlineGraph extends OutlinedGraph {

    /**
     * Reports OutLine, the same config as DefaultOutlineGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.OutLine;
    }
}
