package com.draletor.DraleTor.net.http.convert;

import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;

/**
 * The 2D overlays' name for {@link LegendPhotoLoader}: the same legend icons and cache.
 */
public class LegendIconCache extends LegendPhotoLoader {
}
