package com.draletor.DraleTor.map.sdk.enums;

/**
 * Where the compass stands.
 */
public enum CompassType {
    /**
     * Constant names are public API; renaming one breaks callers and valueOf strings.
     */
    LeftTop, RightTop, LeftBotton, RightBotton, UserDefined
}
