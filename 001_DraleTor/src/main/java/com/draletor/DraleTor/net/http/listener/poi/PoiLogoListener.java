package com.draletor.DraleTor.net.http.listener.poi;

/**
 * Hears a logo load: onEmpty when there was nothing to load, onComplete when all have arrived.
 */
public interface PoiLogoListener {

    /**
     * Neither method carries data, so the loaded logos reach the caller by some other route.
     */
    void onEmpty();

    void onComplete();
}
