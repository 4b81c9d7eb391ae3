package com.draletor.DraleTor.map.sdk.constants;

import com.draletor.DraleTor.map.sdk.enums.LengthUnit;
import com.draletor.DraleTor.map.sdk.util.LengthUnitConverter;

/**
 * Length scales of the map.
 */
public final class LengthConstants {

    /**
     * Metres per unit of the map file.
     */
    public static float metresPerMapUnit = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);

    /**
     * Static holder only; metresPerMapUnit is not final, so a change reaches every reader.
     */
    private LengthConstants() {
    }
}
