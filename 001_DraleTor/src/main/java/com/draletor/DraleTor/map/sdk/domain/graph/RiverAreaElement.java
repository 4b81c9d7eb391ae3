package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The river area style of the 3D path.
 */
public class RiverAreaElement extends LineGraph {

    /**
     * Reports RiverArea, the same config as the 2D RiverAreaGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.RiverArea;
    }
}
