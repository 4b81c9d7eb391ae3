package com.draletor.DraleTor.map.sdk.listeners;

import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;

/**
 * Told of a tapped overlayer.
 */
public interface OverlayerClickListener {
    /**
     * Runs on the main thread; an overlayer's hit stops the tap reaching facilities and stores.
     */
    void onClick(Overlayer overlayer);
}
