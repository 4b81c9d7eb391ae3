package com.draletor.DraleTor.map.sdk.listeners;

import com.draletor.DraleTor.map.sdk.domain.out.POI;

/**
 * Told of a tapped store.
 */
public interface POIClickListener {
    /**
     * Runs on the main thread; setting null turns store picking off.
     */
    void onPOIClick(POI poi);
}
