/*
 * Holds label styles for stores. The default is built with the object, so it is non-null on a new
 * instance, while the type and id maps have no initialiser and start null.
 */
package com.draletor.DraleTor.map.sdk.domain.graph;

import java.util.Map;

/**
 * Label styles: a default, by sType and by store id.
 */
public class StoreIndex {

    private PoiNameGraph defaultStyle = new PoiNameGraph();

    private Map<String, PoiNameGraph> typeStyles;

    private Map<Integer, PoiNameGraph> idStyles;

    public PoiNameGraph getDefaultStyle() {
        return defaultStyle;
    }

    public Map<String, PoiNameGraph> getTypeStyles() {
        return typeStyles;
    }

    public Map<Integer, PoiNameGraph> getIdStyles() {
        return idStyles;
    }
}
