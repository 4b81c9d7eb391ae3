package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The river area style of the 2D path.
 */
public class RiverAreaGraph extends OutlinedGraph {

    /**
     * Reports RiverArea, the same config as the 3D RiverAreaElement.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.RiverArea;
    }
}
