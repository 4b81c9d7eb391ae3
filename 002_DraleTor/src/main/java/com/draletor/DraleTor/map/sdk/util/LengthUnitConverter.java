/*
 * Gives the ratio between two length units by converting each to metres and dividing; cm to mm
 * yields 0.01 / 0.001 = 10, and a null unit on either side yields 1.
 */
package com.draletor.DraleTor.map.sdk.util;

import com.draletor.DraleTor.map.sdk.enums.LengthUnit;

/**
 * 比率值的转换
 */
public final class LengthUnitConverter {
    //根据当前的真实尺寸的假设转换成另一尺寸的函数(例如图纸是用另一种大小单位表示的)
    //返回的是表示两种尺寸的尺度比率
    public static float getConversionFactor(LengthUnit fromUnit, LengthUnit toUnit) {
        if (fromUnit == null || toUnit == null) {
            return 1.0f;
        }
        return unitToMetres(fromUnit) / unitToMetres(toUnit);
    }

    /**
     * 转为米
     *
     * @param unit 度量单位
     * @return 转换后的度量值
     */
    private static float unitToMetres(LengthUnit unit) {
        switch (unit) {
            case mm:
                return 0.001f;
            case um:
                return 0.000001f;
            case nm:
                return 0.000000001f;
            case cm:
                return 0.01f;
            case dm:
                return 0.1f;
            case m:
                return 1f;
            case km:
                return 1000f;
        }
        // A unit not listed in the switch counts as one metre.
        return 1f;
    }

}
