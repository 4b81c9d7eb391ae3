package com.draletor.DraleTor.map.sdk.domain.out;

import com.draletor.DraleTor.map.sdk.domain.GraphStore;

/**
 * The store a POIClickListener is given: its id and name.
 */
public class POI {

    private final int id;

    private final String label;

    /**
     * Id and label are copied at construction, so later changes to the store do not show here.
     */
    public POI(GraphStore store) {
        this.id = store.getId();
        this.label = store.getLabel();
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
