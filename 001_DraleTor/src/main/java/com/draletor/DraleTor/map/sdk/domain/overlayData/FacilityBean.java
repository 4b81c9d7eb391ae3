package com.draletor.DraleTor.map.sdk.domain.overlayData;

import android.graphics.PointF;

/**
 * A facility (legend icon) at a map point; type picks its icon.
 */
public class FacilityBean {

    /**
     * The value MapMainView3D.highlightFacilities takes.
     */
    private int id;

    /**
     * The value MapMainView3D.filterByType matches against.
     */
    private int type;

    private PointF position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }
}
