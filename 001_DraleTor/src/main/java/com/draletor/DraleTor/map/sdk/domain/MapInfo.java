/*
 * Bundles a floor's parsed parts. Each part is created empty along with the MapInfo and has a
 * getter but no setter. A loader therefore fills the parts in place, and the getters never return
 * null.
 */
package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;

/**
 * A parsed floor as MapDataLoader gives it: header bounds and normalisation, facilities, outline
 * meshes, stores and north angle.
 */
public class MapInfo {

    /**
     * The same OverlayParams instance lasts as long as this MapInfo, so a reference taken once
     * stays current.
     */
    private OverlayParams bounds = new OverlayParams();

    private FacilityList facilities = new FacilityList();

    private OverlayLayer outlines = new OverlayLayer();

    private GraphStoreLayer stores = new GraphStoreLayer();

    private MapOrientation orientation = new MapOrientation();

    private int id;

    public OverlayParams getBounds() {
        return bounds;
    }

    public FacilityList getFacilities() {
        return facilities;
    }

    public OverlayLayer getOutlines() {
        return outlines;
    }

    public GraphStoreLayer getStores() {
        return stores;
    }

    public MapOrientation getOrientation() {
        return orientation;
    }

    public void setId(int id) {
        this.id = id;
    }
}
