/*
 * Bundles the parts of one parsed floor. As in MapInfo, each part is created empty with the object
 * and has no setter. A parser fills each part in place, and the getters never return null.
 */
package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreOverlayData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
import com.draletor.DraleTor.map.sdk.domain.overlayData.StoreOverlayData;

/**
 * A parsed floor as MapParser gives it: header bounds, outline shapes, stores, facilities and
 * north angle.
 */
public class Overlay {

    private OverlayParams bounds = new OverlayParams();

    /**
     * Outlines are held as StoreOverlayData and stores as GraphStoreOverlayData, where MapInfo
     * uses OverlayLayer and GraphStoreLayer for the same roles.
     */
    private StoreOverlayData outlines = new StoreOverlayData();

    private GraphStoreOverlayData stores = new GraphStoreOverlayData();

    private FacilityList facilities = new FacilityList();

    private MapOrientation orientation = new MapOrientation();

    private int id;

    public OverlayParams getBounds() {
        return bounds;
    }

    public StoreOverlayData getOutlines() {
        return outlines;
    }

    public GraphStoreOverlayData getStores() {
        return stores;
    }

    public FacilityList getFacilities() {
        return facilities;
    }

    public MapOrientation getOrientation() {
        return orientation;
    }

    public void setId(int id) {
        this.id = id;
    }
}
