package com.draletor.DraleTor.map.sdk.listeners;

import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;

/**
 * Told of a tapped facility.
 */
public interface FacilityClickListener {
    /**
     * Runs on the main thread; passing null to setFacilityClickListener turns facility taps off.
     */
    void onClick(FacilityBean facility);
}
