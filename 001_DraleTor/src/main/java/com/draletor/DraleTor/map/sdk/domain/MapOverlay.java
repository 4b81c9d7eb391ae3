package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.graph.FrameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyleGroup;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreIndex;

/**
 * The 3D map style: area styles (frame), store styles for plans (shape) and schemas (secondShape),
 * and label styles for plans (text) and schemas (secondText).
 */
public class MapOverlay {

    /**
     * Every style group starts as an empty object and has no setter, so the getters never return
     * null and the groups are filled in place.
     */
    private FrameGraph frame = new FrameGraph();

    private ObjectStyleGroup shape = new ObjectStyleGroup();

    private ObjectStyleGroup secondShape = new ObjectStyleGroup();

    private StoreIndex text = new StoreIndex();

    private StoreIndex secondText = new StoreIndex();

    public FrameGraph getFrame() {
        return frame;
    }

    public ObjectStyleGroup getShape() {
        return shape;
    }

    public ObjectStyleGroup getSecondShape() {
        return secondShape;
    }

    public StoreIndex getText() {
        return text;
    }

    public StoreIndex getSecondText() {
        return secondText;
    }
}
