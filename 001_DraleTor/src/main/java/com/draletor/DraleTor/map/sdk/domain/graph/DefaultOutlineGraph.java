/*
 * Holds one instance of each of the five 2D area style types. All are created with the object and
 * reachable only through getters, so they are never null and are edited in place. The holder is
 * itself an OutlinedGraph and reports GraphConfig.OutLine.
 */
package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The 2D-path outline style: defaults for the five area styles it holds.
 */
public class DefaultOutlineGraph extends OutlinedGraph {

    private OutlineGraph outline = new OutlineGraph();

    private BlankAreaGraph blankArea = new BlankAreaGraph();

    private PublicAreaGraph publicArea = new PublicAreaGraph();

    private RiverAreaGraph riverArea = new RiverAreaGraph();

    private PathAreaGraph pathArea = new PathAreaGraph();

    public OutlineGraph getOutline() {
        return outline;
    }

    public BlankAreaGraph getBlankArea() {
        return blankArea;
    }

    public PublicAreaGraph getPublicArea() {
        return publicArea;
    }

    public RiverAreaGraph getRiverArea() {
        return riverArea;
    }

    public PathAreaGraph getPathArea() {
        return pathArea;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.OutLine;
    }
}
