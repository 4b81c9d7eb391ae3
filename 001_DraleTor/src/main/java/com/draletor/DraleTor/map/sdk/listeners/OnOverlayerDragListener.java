/*
 * Three callbacks for one overlayer's drag, each passed the overlayer being dragged.
 */
package com.draletor.DraleTor.map.sdk.listeners;

import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;

/**
 * Told when an overlayer is dragged.
 */
public interface OnOverlayerDragListener {
    void onOverlayerDragStart(Overlayer overlayer);

    void onOverlayerDrag(Overlayer overlayer);

    void onOverlayerDragEnd(Overlayer overlayer);
}
