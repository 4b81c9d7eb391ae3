package com.draletor.DraleTor.map.sdk.enums;

/**
 * The built-in bitmaps.
 */
public enum BitmapType {
    /**
     * Reordering changes ordinal() and the order of values().
     */
    NorthPoint, Location_2d_h
}
