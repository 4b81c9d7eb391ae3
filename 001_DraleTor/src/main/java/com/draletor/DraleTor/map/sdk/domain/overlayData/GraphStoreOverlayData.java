/*
 * Pairs a floor's store list with one MapStyle. The list starts as an empty ArrayList, but
 * setGraphStores stores whatever it is given, null included, so a reader after a set cannot assume
 * a non-null list.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of a floor and their style (2D path); plans first, then schemas.
 */
public class GraphStoreOverlayData {

    private List<GraphStore> graphStores = new ArrayList<>();

    private MapStyle graphInfo;

    public List<GraphStore> getGraphStores() {
        return graphStores;
    }

    public void setGraphStores(List<GraphStore> graphStores) {
        this.graphStores = graphStores;
    }

    public MapStyle getGraphInfo() {
        return graphInfo;
    }

    public void setGraphInfo(MapStyle graphInfo) {
        this.graphInfo = graphInfo;
    }
}
