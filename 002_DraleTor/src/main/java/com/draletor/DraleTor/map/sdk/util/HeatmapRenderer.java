/*
 * Rasterizes weighted points into a colored heatmap bitmap on the CPU. The constructor copies
 * settings from a Builder and precomputes a color lookup from the palette and opacity. setPoints
 * stores the points, records the largest intensity and allocates the offscreen bitmap, so it must
 * run before render. render paints one radial alpha gradient per point onto that bitmap, then
 * applyColorMap swaps each pixel's built-up alpha for a palette color in a new bitmap. render
 * recycles the offscreen bitmap, so each further render needs a fresh setPoints call.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;

import java.util.Collection;

/**
 * CPU-based heatmap rasterizer that converts weighted points into a colored bitmap.
 */
public final class HeatmapRenderer {

	private static final int[] DEFAULT_COLORS = {
            Color.rgb(255, 0, 0),
            Color.rgb(255, 255, 0),
            Color.rgb(0, 255, 0),
            Color.rgb(0, 0, 255),
            Color.TRANSPARENT
    };
    private static final int[] GRADIENT_COLORS = {
            Color.TRANSPARENT, Color.rgb(0, 0, 255), Color.rgb(0, 255, 0), Color.rgb(255, 255, 0), Color.rgb(255, 0, 0)
    };
    /**
     * The stops put transparent at 0, blue at 0.25, green at 0.55, yellow at 0.85 and red at 1, so
     * faint areas fade out and the densest pixels turn red.
     */
    private static final ColorPalette DEFAULT_PALETTE = new ColorPalette(GRADIENT_COLORS, new float[]{0f, 0.25f, 0.55f, 0.85f, 1f});

	private Collection<WeightedLatLng> points;
	private int width = 0;
	private int height = 0;
	private int radius;
	private ColorPalette palette;
	/**
	 * applyColorMap indexes this with alpha*1000/256, which gives 3 to 996 for alpha 1 to 255, so
	 * the lookup needs at least 997 entries.
	 */
	private int[] colorLookup;

	private double maxIntensity;
	private double opacity;

	private Bitmap bitmap = null;
	private int[] pixels;

	private Canvas canvas;

	private boolean cancelled = false;

	/**
	 * A new size reaches the bitmap only when setPoints next allocates it, but applyColorMap reads
	 * width and height again for its pixel buffer, so they must still match that bitmap when
	 * render runs.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public HeatmapRenderer(Builder builder) {
		points = builder.points;
		width = builder.width;
		height = builder.height;
		radius = builder.radius;
		opacity = builder.opacity;
		palette = builder.palette;
		colorLookup = palette.getColorLookup(opacity);
	}

	/**
	 * Updates the source points and allocates a matching offscreen bitmap.
	 *
	 * @param points weighted points to rasterize.
	 */
	public void setPoints(Collection<WeightedLatLng> points) {
		if (points.isEmpty()) {
			throw new IllegalArgumentException("No input points.");
		}
		this.points = points;
		// With all intensities at zero the max stays 0, render's ratio becomes 0/0 = NaN, and the
		// cast turns it into alpha 0.
		maxIntensity = findMaxIntensity();

		//重置画布
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private double findMaxIntensity() {
		double max = 0;
		for (WeightedLatLng wll : points) {
			if (wll.getIntensity() > max) {
				max = wll.getIntensity();
			}
		}
		return max;
	}

	/**
	 * Rasterizes the current points into a new bitmap and applies the configured palette.
	 *
	 * @return rendered bitmap, or {@code null} when rendering is cancelled.
	 */
	public Bitmap render() {
		cancelled = false;

		//清空
		bitmap.eraseColor(Color.TRANSPARENT);

		canvas = new Canvas(bitmap);
		
	    for(WeightedLatLng wll : points) {
			float px = (float)wll.getPointF().x;
			float py = (float)wll.getPointF().y;
			double intensity = wll.getIntensity();

			// The center alpha is the point's share of the maximum, e.g. intensity 5 with max 10
			// gives (int)127.5 = 127. Circles drawn with the default blend mode add up alpha where
			// points cluster.
			RadialGradient radialGradient = new RadialGradient(px,
					py,
					radius,
					Color.argb((int)(intensity / maxIntensity * 255.0), 0, 0, 0),
					Color.TRANSPARENT,
					Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(radialGradient);
			canvas.drawCircle(px, py, radius, paint);
			
			if (cancelled) return null;
	    }

		Bitmap colored = applyColorMap();
		bitmap.recycle();
		pixels = null;
		canvas = null;
		return colored;
	}

	private Bitmap applyColorMap() {
		pixels = new int[width * height];
		
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		
		int alpha = 0;
		
	    for (int i = 0; i < pixels.length && !cancelled; i++) {
		    alpha = pixels[i] >>> 24;

		    if (alpha == 0) {
			    // skip ahead over transparent stretches
			    int after = i + 50;
			    // The bound check keeps i+50 inside the array. When both ends are transparent, the
			    // jump of 50 plus the loop's own increment skips 51 pixels, and the pixels in
			    // between are not examined.
			    if ((i < pixels.length - 50) && (pixels[after] >>> 24 == 0)) {
				    i += 50;
			    }
		    } else {
		    	 // For example, alpha 128 gives 128000/256 = 500, so the pixel takes lookup entry
		    	 // 500.
		    	 pixels[i] = colorLookup[(alpha * 1000) / 256];
		    }
	    }
	    
		if (cancelled) return null;

		Bitmap colored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		colored.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return colored;
	}


    /**
     * Builder for {@link HeatmapRenderer}.
     */
	public static final class Builder {
        /**
         * These defaults hold unless changed: radius 36, the default palette and opacity 0.6. The
         * constructor passes the opacity to getColorLookup.
         */
        private int radius = 36;
        private ColorPalette palette = DEFAULT_PALETTE;
        private double opacity = 0.6;
        private Collection<WeightedLatLng> points;
		private int width;
		private int height;

		public Builder useLargeRadius() {
            radius = 50;
            return this;
        }
        
	}
}
