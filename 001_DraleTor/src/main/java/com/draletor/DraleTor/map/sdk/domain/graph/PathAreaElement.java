package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The path area style of the 3D path.
 */
public class PathAreaElement extends LineGraph {

    /**
     * Reports PathArea, the same config as the 2D PathAreaGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.PathArea;
    }
}
