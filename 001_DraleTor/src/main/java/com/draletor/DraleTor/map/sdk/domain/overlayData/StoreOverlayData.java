/*
 * Mirrors OverlayLayer for the 2D path, with shape data and a MapStyle in place of meshes and a
 * MapOverlay. Both start null, and the setters keep the caller's references rather than copies.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

import com.draletor.DraleTor.map.sdk.domain.MapStyle;
import com.draletor.DraleTor.map.sdk.domain.ShapeData;

import java.util.List;

/**
 * The outline shapes of a floor and their style (2D path).
 */
public class StoreOverlayData {

    private List<ShapeData> stores;

    private MapStyle storeInfo;

    public List<ShapeData> getStores() {
        return stores;
    }

    public void setStores(List<ShapeData> stores) {
        this.stores = stores;
    }

    public MapStyle getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(MapStyle storeInfo) {
        this.storeInfo = storeInfo;
    }
}
