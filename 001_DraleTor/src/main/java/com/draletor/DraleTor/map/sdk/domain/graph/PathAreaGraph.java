package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The path area style of the 2D path.
 */
public class PathAreaGraph extends OutlinedGraph {

    /**
     * Reports PathArea, the same config as the 3D PathAreaElement.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.PathArea;
    }
}
