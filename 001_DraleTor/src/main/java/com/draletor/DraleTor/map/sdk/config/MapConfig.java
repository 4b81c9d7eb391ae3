package com.draletor.DraleTor.map.sdk.config;

import com.draletor.DraleTor.map.sdk.util.LengthUnitConverter;
import com.draletor.DraleTor.map.sdk.enums.LengthUnit;

/**
 * desc: 地图缩放范围配置类
 */

public final class MapConfig {
    public static float minZoom;
    public static float maxZoom;
    public static float zoomStep;
    public static float minScaleFactor = 0.02f;
    public static float panRatio = 0.05f;

    static {
        // All three values come from a metre-to-metre unit ratio, so they share one value;
        // minScaleFactor and panRatio are plain literals.
        minZoom = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
        maxZoom = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
        zoomStep = LengthUnitConverter.getConversionFactor(LengthUnit.m, LengthUnit.m);
    }

}
