package com.draletor.DraleTor.map.sdk.domain.overlayData;

import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores of a floor and their style (3D path); plans first, then schemas.
 */
public class GraphStoreLayer {

    /**
     * Starts empty, so getStores is not null unless setStores is given null; plans come before
     * schemas.
     */
    private List<GraphStore> stores = new ArrayList<>();

    private MapOverlay info;

    public List<GraphStore> getStores() {
        return stores;
    }

    public void setStores(List<GraphStore> stores) {
        this.stores = stores;
    }

    public MapOverlay getInfo() {
        return info;
    }

    public void setInfo(MapOverlay info) {
        this.info = info;
    }
}
