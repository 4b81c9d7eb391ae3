/*
 * Does for the 3D path what DefaultOutlineGraph does for 2D: five area style objects, created with
 * the object and reachable only through getters, so never null and edited in place. It is itself a
 * LineGraph and reports GraphConfig.OutLine.
 */
package com.draletor.DraleTor.map.sdk.domain.graph;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The 3D-path outline style: defaults for the five area styles it holds.
 */
public class FrameGraph extends LineGraph {

    private OutLineElement outlineStyle = new OutLineElement();

    /**
     * AreaStyle and BorderStyle report BlankArea and PublicArea.
     */
    private AreaStyle blankStyle = new AreaStyle();

    private BorderStyle publicStyle = new BorderStyle();

    private RiverAreaElement riverStyle = new RiverAreaElement();

    private PathAreaElement pathStyle = new PathAreaElement();

    public OutLineElement getOutlineStyle() {
        return outlineStyle;
    }

    public AreaStyle getBlankStyle() {
        return blankStyle;
    }

    public BorderStyle getPublicStyle() {
        return publicStyle;
    }

    public RiverAreaElement getRiverStyle() {
        return riverStyle;
    }

    public PathAreaElement getPathStyle() {
        return pathStyle;
    }

    @Override
    public GraphConfig getGraphConfig() {
        return GraphConfig.OutLine;
    }
}
