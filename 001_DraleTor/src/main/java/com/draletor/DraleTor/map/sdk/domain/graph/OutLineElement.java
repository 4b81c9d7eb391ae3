package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The floor outline style of the 3D path.
 */
public class OutLineElement extends LineGraph {

    /**
     * Reports OutLine, the same config as FrameGraph.
     */
    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.OutLine;
    }
}
