package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The blank area style of the 2D path.
 */
public class BlankAreaGraph extends OutlinedGraph {

    /**
     * Reports BlankArea, the same config as the 3D AreaStyle.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.BlankArea;
    }
}
