/*
 * Metric length units, declared smallest to largest, so ordinal order follows size.
 */
package com.draletor.DraleTor.map.sdk.enums;

/**
 * Length units.
 */
public enum LengthUnit {
    nm, um, mm, cm, dm, m, km
}
