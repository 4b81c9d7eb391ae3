package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;

/**
 * A parsed floor as MapDataLoader gives it: header bounds and normalisation (points), facilities
 * (paths), outline meshes (labels), stores (regions) and north angle (icons).
 */
public class MapInfo {

    private OverlayParams points = new OverlayParams();

    private FacilityList paths = new FacilityList();

    private OverlayLayer labels = new OverlayLayer();

    private GraphStoreLayer regions = new GraphStoreLayer();

    private MapOrientation icons = new MapOrientation();

    private int id;

    public OverlayParams getPoints() {
        return points;
    }

    public FacilityList getPaths() {
        return paths;
    }

    public OverlayLayer getLabels() {
        return labels;
    }

    public GraphStoreLayer getRegions() {
        return regions;
    }

    public MapOrientation getIcons() {
        return icons;
    }

    public void setId(int id) {
        this.id = id;
    }
}
