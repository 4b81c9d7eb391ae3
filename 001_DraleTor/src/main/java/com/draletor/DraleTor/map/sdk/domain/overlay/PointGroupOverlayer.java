package com.draletor.DraleTor.map.sdk.domain.overlay;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

/**
 * Dots that merge when they come closer than the filter distance. Type code 1004.
 */
public class PointGroupOverlayer extends Overlayer {

    private List<PointF> pointFList;

    private float radius;

    private int color;

    /**
     * The filter distance has no setter and starts at 0.
     */
    private float filter;

    private boolean[] comparisons;

    public List<PointF> getPointFList() {
        return pointFList;
    }

    public void setPointFList(List<PointF> pointFList) {
        this.pointFList = pointFList;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getFilter() {
        return filter;
    }

    @Override
    public int getType() {
        return 1004;
    }

    /**
     * Marks of the points already merged in this clustering pass, indexed like the points shown.
     */
    public boolean[] getComparisons() {
        // The array grows to match the point count and is otherwise reused, so after the list
        // shrinks only the first size entries count.
        int size = pointFList == null ? 0 : pointFList.size();
        if (comparisons == null || comparisons.length < size) {
            // A new array starts all false, so no point counts as merged.
            comparisons = new boolean[size];
        }
        return comparisons;
    }

    /**
     * Clears the marks after a clustering pass.
     */
    public void restore() {
        // Before the first getComparisons call there is nothing to clear.
        if (comparisons != null) {
            Arrays.fill(comparisons, false);
        }
    }
}
