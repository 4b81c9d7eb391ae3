package com.draletor.DraleTor.map.sdk.enums;

/**
 * The kinds of map overlay.
 */
public enum OverlayType {
    /**
     * Reordering changes ordinal() and the order of values().
     */
    Operation, Display, Equipment, HeatMap, Outline, Store, StoreText
}
