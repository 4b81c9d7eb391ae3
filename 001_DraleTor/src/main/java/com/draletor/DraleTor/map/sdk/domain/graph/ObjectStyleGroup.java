package com.draletor.DraleTor.map.sdk.domain.graph;

import java.util.Map;

/**
 * 3D-path store styles: a default, by sType and by store id.
 */
public class ObjectStyleGroup {

    /**
     * Only the default starts non-null.
     */
    private ObjectStyle defaultStyle = new ObjectStyle();

    /**
     * Both maps start null and have no setter here; check for null before a lookup.
     */
    private Map<String, ObjectStyle> typeStyles;

    private Map<Integer, ObjectStyle> idStyles;

    public ObjectStyle getDefaultStyle() {
        return defaultStyle;
    }

    public Map<String, ObjectStyle> getTypeStyles() {
        return typeStyles;
    }

    public Map<Integer, ObjectStyle> getIdStyles() {
        return idStyles;
    }
}
