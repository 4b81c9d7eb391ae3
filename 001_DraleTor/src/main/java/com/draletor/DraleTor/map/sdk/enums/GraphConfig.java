package com.draletor.DraleTor.map.sdk.enums;

/**
 * What a style is for.
 */
public enum GraphConfig {
    /**
     * Each constant names one style slot; reordering changes ordinal().
     */
    OutLine, BlankArea, PublicArea, RiverArea, PathArea, Store, PoiName, Path
}
