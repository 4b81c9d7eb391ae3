package com.draletor.DraleTor.map.sdk.listeners;

import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;

/**
 * Told of a long-pressed overlayer.
 */
public interface OverlayerLongPressListener {
    /**
     * Runs on the main thread; long presses reach only overlayers, never facilities or stores.
     */
    void onLongPress(Overlayer overlayer);
}
