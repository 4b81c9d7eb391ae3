package com.draletor.DraleTor.map.sdk.common;

import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

/**
 * The style kind of an outline contour: 1 outline, 2 blank, 3 public, 4 river, 5 path area.
 */
public final class GraphConfigResolver {

    private GraphConfigResolver() {
    }

    /**
     * Null for any other kind.
     */
    public static GraphConfig resolve(int kind) {
        // Callers must handle null, which also covers kind 0 and negative kinds. A new GraphConfig
        // value resolves only once it has a case here.
        switch (kind) {
            case 1:
                return GraphConfig.OutLine;
            case 2:
                return GraphConfig.BlankArea;
            case 3:
                return GraphConfig.PublicArea;
            case 4:
                return GraphConfig.RiverArea;
            case 5:
                return GraphConfig.PathArea;
            default:
                return null;
        }
    }
}
