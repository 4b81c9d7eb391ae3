package com.draletor.DraleTor.map.sdk.config;

import com.draletor.DraleTor.map.sdk.util.LengthUnitConverter;
import com.draletor.DraleTor.map.sdk.enums.LengthUnit;

/**
 * desc: 地图缩放范围配置类
 */

public final class MapConfig {
    public static float minZoom;
    public static float maxZoom;
    public static float metresPerMapUnit;
    public static float outlineHeight = 0.02f;
    public static float storeHeight = 0.05f;

    static {
        // All three values come from a metre-to-metre unit ratio, so they share one value;
        // outlineHeight and storeHeight are plain literals.
        minZoom = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
        maxZoom = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
        metresPerMapUnit = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
    }

}
