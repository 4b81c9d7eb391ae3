package com.draletor.DraleTor.map.sdk.enums;

/**
 * How a line is drawn: not at all, solid, dotted or dashed.
 */
public enum LineType {
    /**
     * Constant names are read by valueOf; renaming one changes that mapping.
     */
    None, FullLine, PointLine, DashLine
}
