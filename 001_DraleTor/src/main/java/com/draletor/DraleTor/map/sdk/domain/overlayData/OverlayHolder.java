/*
 * Exposes item through a getter only; nothing in this class assigns it, so a new instance returns
 * null.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

import com.draletor.DraleTor.map.sdk.domain.graph.ArrowGraph;

/**
 * The route line style.
 */
public class OverlayHolder {

    private ArrowGraph item;

    public ArrowGraph getItem() {
        return item;
    }
}
