package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreOverlayData;
import com.draletor.DraleTor.map.sdk.domain.overlayData.MapOrientation;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
import com.draletor.DraleTor.map.sdk.domain.overlayData.StoreOverlayData;

/**
 * A parsed floor as MapParser gives it: header bounds (color), outline shapes (strokeStyle),
 * stores (fillStyle), facilities (pointStyle) and north angle (textStyle).
 */
public class Overlay {

    private OverlayParams color = new OverlayParams();

    private StoreOverlayData strokeStyle = new StoreOverlayData();

    private GraphStoreOverlayData fillStyle = new GraphStoreOverlayData();

    private FacilityList pointStyle = new FacilityList();

    private MapOrientation textStyle = new MapOrientation();

    private int id;

    public OverlayParams getColor() {
        return color;
    }

    public StoreOverlayData getStrokeStyle() {
        return strokeStyle;
    }

    public GraphStoreOverlayData getFillStyle() {
        return fillStyle;
    }

    public FacilityList getPointStyle() {
        return pointStyle;
    }

    public MapOrientation getTextStyle() {
        return textStyle;
    }

    public void setId(int id) {
        this.id = id;
    }
}
