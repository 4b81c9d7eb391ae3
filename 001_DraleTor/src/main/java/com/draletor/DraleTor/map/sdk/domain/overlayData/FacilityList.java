/*
 * Wraps one list of FacilityBean entries; it starts null and the setter stores the caller's list
 * without copying it.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

import java.util.List;

/**
 * The facilities of a floor.
 */
public class FacilityList {

    private List<FacilityBean> facilities;

    public List<FacilityBean> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<FacilityBean> facilities) {
        this.facilities = facilities;
    }
}
