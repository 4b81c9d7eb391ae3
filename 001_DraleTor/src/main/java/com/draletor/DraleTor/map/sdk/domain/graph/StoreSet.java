package com.draletor.DraleTor.map.sdk.domain.graph;

import java.util.Map;

/**
 * 2D-path store styles: a default, by sType and by store id.
 */
public class StoreSet {

    /**
     * Only the default style starts non-null.
     */
    private StoreGraph store = new StoreGraph();

    /**
     * Both maps start null and have no setter here; check for null before a lookup.
     */
    private Map<String, StoreGraph> storesByName;

    private Map<Integer, StoreGraph> storesById;

    public StoreGraph getStore() {
        return store;
    }

    public Map<String, StoreGraph> getStoresByName() {
        return storesByName;
    }

    public Map<Integer, StoreGraph> getStoresById() {
        return storesById;
    }
}
