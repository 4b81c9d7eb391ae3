/*
 * Turns a flat x, y, x, y array into scaled points; {1, 2, 3, 4, 5} with ratio 2 gives (2, 4) and
 * (6, 8), the unpaired last value is dropped, and null gives an empty list.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 点坐标转换
 */
public final class PointConverter {
    /**
     * 将坐标数组转为点集合，并按比率缩放
     *
     * @param poi       数组包含x,y
     * @param ratioUsed 转换比率
     * @return 点集合
     */
    public static List<PointF> toScaledPoints(float[] poi, float ratioUsed) {
        List<PointF> pointFList = new ArrayList<>();
        if (poi == null) {
            return pointFList;
        }
        for (int i = 0; i < poi.length / 2; i++) {
            PointF pointF = new PointF(
                    poi[i * 2] * ratioUsed,
                    poi[i * 2 + 1] * ratioUsed);
            pointFList.add(pointF);
        }
        return pointFList;
    }
}
