package com.draletor.DraleTor.map.sdk.util;

import android.graphics.Color;

/**
 * A heat-map colour ramp: colours at start points from 0 to 1, blended in between.
 */
public final class ColorPalette {

    /** HeatmapRenderer indexes the lookup with alpha * 1000 / 256, so 0 to 996. */
    private static final int LOOKUP_SIZE = 1000;

    private final int[] colors;
    private final float[] startPoints;

    /**
     * Paired by index, at least two entries, start points rising from 0; the arrays are kept, not
     * copied.
     */
    public ColorPalette(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }

    /**
     * The colour for each share of the peak heat, i / 1000, with its alpha scaled by opacity.
     */
    public int[] getColorLookup(double opacity) {
        int[] lookup = new int[LOOKUP_SIZE];
        for (int i = 0; i < LOOKUP_SIZE; i++) {
            float t = i / (float) LOOKUP_SIZE;
            int k = 0;
            // k stops at length - 2 so k + 1 stays valid. With startPoints {0, 0.5, 1}, i = 750
            // gives t = 0.75, k = 1, f = 0.5: halfway from colors[1] to colors[2].
            while (k < startPoints.length - 2 && t >= startPoints[k + 1]) {
                k++;
            }
            float f = (t - startPoints[k]) / (startPoints[k + 1] - startPoints[k]);
            int from = colors[k];
            int to = colors[k + 1];
            lookup[i] = Color.argb((int) (blend(Color.alpha(from), Color.alpha(to), f) * opacity),
                    blend(Color.red(from), Color.red(to), f), blend(Color.green(from), Color.green(to), f),
                    blend(Color.blue(from), Color.blue(to), f));
        }
        return lookup;
    }

    private static int blend(int from, int to, float f) {
        return Math.round(from + (to - from) * Math.max(0f, Math.min(1f, f)));
    }
}
