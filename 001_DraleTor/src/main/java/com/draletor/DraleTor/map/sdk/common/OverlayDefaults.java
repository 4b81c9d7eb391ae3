/*
 * Fills in default sizes for map overlays that have none: radius 8 for point, point-group and
 * circle overlays, and width 4 for line and polygon overlays and for a circle's outline. Only
 * values of zero or less are replaced, so a radius of 5 is kept while 0 or -1 becomes 8; a null
 * item is ignored.
 */
package com.draletor.DraleTor.map.sdk.common;

import com.draletor.DraleTor.map.sdk.domain.overlay.CircleOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.LineOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointGroupOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PolygonOverlayer;

public final class OverlayDefaults {

    /**
     * 为未设置尺寸的覆盖物设置默认半径或线宽
     *
     * @param item 覆盖物
     */
    public static void applyDefaultStyle(Overlayer item) {
        if (item == null) {
            return;
        }
        // Each numbered case casts to one subclass, so getType must return that code only for the
        // matching class or the cast throws ClassCastException. Codes 1003, 1005 and 1008 and any
        // others are left unchanged.
        switch (item.getType()) {
            case 1001:
                PointOverlayer pointItem = (PointOverlayer)item;
                if (pointItem.getRadius() <= 0) {
                    pointItem.setRadius(8f);
                }
                break;
            case 1002:
                LineOverlayer lineItem = (LineOverlayer)item;
                if (lineItem.getWidth() <= 0) {
                    lineItem.setWidth(4f);
                }
                break;
            case 1003:
                break;
            case 1004:
                PointGroupOverlayer pointGroupItem = (PointGroupOverlayer)item;
                if (pointGroupItem.getRadius() <= 0) {
                    pointGroupItem.setRadius(8f);
                }
                break;
            case 1005:
                break;
            case 1006:
                PolygonOverlayer polygonItem = (PolygonOverlayer)item;
                if (polygonItem.getWidth() <= 0) {
                    polygonItem.setWidth(4f);
                }
                break;
            case 1007:
                CircleOverlayer circleItem = (CircleOverlayer)item;
                if (circleItem.getRadius() <= 0) {
                    circleItem.setRadius(8f);
                }
                // A circle's radius and outline width are checked separately, so one can be filled
                // in while the other keeps its own value.
                if (circleItem.getLineWidth() <= 0) {
                    circleItem.setLineWidth(4f);
                }
                break;
            case 1008:
                break;
            default:
                break;
        }
    }
}
