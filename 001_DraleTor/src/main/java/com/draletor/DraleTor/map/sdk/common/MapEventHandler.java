/*
 * Dispatches hit messages to listeners. Each message's what field holds one of four codes and its
 * obj field holds the hit object. handleMessage casts obj to the type that code implies
 * (Overlayer, POI or FacilityBean) and passes it to the listener stored for that code. A listener
 * that was never set, or was set to null, makes its messages drop silently.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.listeners.FacilityClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerLongPressListener;
import com.draletor.DraleTor.map.sdk.listeners.POIClickListener;

/**
 * Carries the 3D overlays' hits from the GL thread to the listeners on the main thread.
 */
public class MapEventHandler extends Handler {

    /**
     * A sender must put an object of the matching type in obj, or the cast in handleMessage throws
     * ClassCastException.
     */
    public static final int MSG_OVERLAYER_CLICK = 1;
    public static final int MSG_OVERLAYER_LONG_PRESS = 2;
    public static final int MSG_POI_CLICK = 3;
    public static final int MSG_FACILITY_CLICK = 4;

    /**
     * Each field is read only when a message is handled, so a listener replaced after a send but
     * before handling gets that message.
     */
    private OverlayerClickListener overlayerClickListener;
    private OverlayerLongPressListener overlayerLongPressListener;
    private POIClickListener poiClickListener;
    private FacilityClickListener facilityClickListener;

    public MapEventHandler() {
        // Binding to the main looper makes handleMessage run on the main thread, whatever thread
        // sends the message.
        super(Looper.getMainLooper());
    }

    public void setOverlayerClickListener(OverlayerClickListener listener) {
        this.overlayerClickListener = listener;
    }

    public void setOverlayerLongPressListener(OverlayerLongPressListener listener) {
        this.overlayerLongPressListener = listener;
    }

    public void setPOIClickListener(POIClickListener listener) {
        this.poiClickListener = listener;
    }

    public void setFacilityClickListener(FacilityClickListener listener) {
        this.facilityClickListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OVERLAYER_CLICK:
                if (overlayerClickListener != null) {
                    overlayerClickListener.onClick((Overlayer) msg.obj);
                }
                break;
            case MSG_OVERLAYER_LONG_PRESS:
                // A draggable overlayer with no long-press listener still posts its long press.
                if (overlayerLongPressListener != null) {
                    overlayerLongPressListener.onLongPress((Overlayer) msg.obj);
                }
                break;
            case MSG_POI_CLICK:
                if (poiClickListener != null) {
                    poiClickListener.onPOIClick((POI) msg.obj);
                }
                break;
            case MSG_FACILITY_CLICK:
                if (facilityClickListener != null) {
                    facilityClickListener.onClick((FacilityBean) msg.obj);
                }
                break;
            // Codes outside 1-4 are ignored.
            default:
                break;
        }
    }
}
