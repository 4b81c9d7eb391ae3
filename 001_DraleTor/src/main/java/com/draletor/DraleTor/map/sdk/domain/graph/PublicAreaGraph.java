package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The public area style of the 2D path.
 */
public class PublicAreaGraph extends OutlinedGraph {

    /**
     * Reports PublicArea, the same config as the 3D BorderStyle.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.PublicArea;
    }
}
