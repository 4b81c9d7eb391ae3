/*
 * Groups the 2D style sets. Each is created empty with its MapStyle and has no setter, so callers
 * fill the returned objects in place and the getters never return null.
 */
package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.domain.graph.DefaultOutlineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreIndex;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreSet;

/**
 * The 2D map style: area styles, store styles for plans and schemas, and label styles.
 */
public class MapStyle {

    private DefaultOutlineGraph defaultOutline = new DefaultOutlineGraph();

    private StoreSet storeStyles = new StoreSet();

    /**
     * A second StoreSet of the same type as storeStyles, held separately.
     */
    private StoreSet highlightStoreStyles = new StoreSet();

    private StoreIndex poiNames = new StoreIndex();

    private StoreIndex secondaryPoiNames = new StoreIndex();

    public DefaultOutlineGraph getDefaultOutline() {
        return defaultOutline;
    }

    public StoreSet getStoreStyles() {
        return storeStyles;
    }

    public StoreSet getHighlightStoreStyles() {
        return highlightStoreStyles;
    }

    public StoreIndex getPoiNames() {
        return poiNames;
    }

    public StoreIndex getSecondaryPoiNames() {
        return secondaryPoiNames;
    }
}
