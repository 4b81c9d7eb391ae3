package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The public area style of the 3D path.
 */
public class BorderStyle extends LineGraph {

    /**
     * Reports PublicArea, the same config as the 2D PublicAreaGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.PublicArea;
    }
}
