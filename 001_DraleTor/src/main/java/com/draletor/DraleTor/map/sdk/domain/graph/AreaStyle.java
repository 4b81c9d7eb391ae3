package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The blank area style of the 3D path.
 */
public class AreaStyle extends LineGraph {

    /**
     * Reports BlankArea, the same config as the 2D BlankAreaGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.BlankArea;
    }
}
