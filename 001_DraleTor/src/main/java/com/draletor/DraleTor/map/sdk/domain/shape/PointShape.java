package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A PointOverlayer in 3D: world centre and VAO id (rank).
 */
public class PointShape extends ShapeBase {

    private PointF center;

    private int rank;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
