/*
 * Pairs a PointF map point with a double intensity; a new instance reads null and 0.0 until the
 * setters run.
 */
package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

/**
 * A heat-map sample: a map point and its intensity.
 */
public class WeightedLatLng {

    private PointF pointF;

    private double intensity;

    public PointF getPointF() {
        return pointF;
    }

    public void setPointF(PointF pointF) {
        this.pointF = pointF;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }
}
