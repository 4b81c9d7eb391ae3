package com.draletor.DraleTor.map.sdk.domain.overlay;

import com.draletor.DraleTor.map.sdk.listeners.OverlayerClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerLongPressListener;

import java.util.UUID;

/**
 * Something drawn over the map. The overlay managers key it by its id, unique to each overlayer,
 * and dispatch on its type code.
 */
public abstract class Overlayer {

    /**
     * A random UUID is made for each instance, so two overlayers with equal contents still get
     * different keys; it is final and no setter changes it.
     */
    private final String id = UUID.randomUUID().toString();

    /**
     * The layer starts at 0.
     */
    private int layer;

    /**
     * Starts true, so a new overlayer responds to its listeners until this is turned off.
     */
    private boolean responseListener = true;

    /**
     * Both listeners start null; a click or long press with none set has nothing to call.
     */
    private OverlayerClickListener clickListener;

    private OverlayerLongPressListener longPressListener;

    /**
     * The code of the overlayer's kind, 1001 to 1008.
     */
    public abstract int getType();

    public String getId() {
        return id;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public boolean isResponseListener() {
        return responseListener;
    }

    public void setResponseListener(boolean responseListener) {
        this.responseListener = responseListener;
    }

    public OverlayerClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OverlayerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OverlayerLongPressListener getLongPressListener() {
        return longPressListener;
    }

    public void setLongPressListener(OverlayerLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }
}
