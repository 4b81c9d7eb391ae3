/*
 * Copies five fields of each API point (id, name, floor, x, y) into a new bean, keeping input
 * order; the ID-point conversion reuses the search conversion, so both give the same shape.
 */
package com.draletor.DraleTor.net.http.request;

import com.draletor.DraleTor.net.http.domain.back.HttpBackPOIPoint;
import com.draletor.DraleTor.net.http.domain.net.NetPoiPointBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the API's POI points (search results, facility points) into the beans the listeners get.
 */
final class MapDataConverter {

    /**
     * An empty list gives a new empty list; a null list throws NullPointerException at the loop.
     */
    static List<NetPoiPointBean> convertPoiSearchResults(List<HttpBackPOIPoint> points) {
        List<NetPoiPointBean> beans = new ArrayList<>();
        for (HttpBackPOIPoint point : points) {
            NetPoiPointBean bean = new NetPoiPointBean();
            bean.setPoiId(point.getPoiId());
            bean.setPoiName(point.getPoiName());
            bean.setFloorId(point.getFloorId());
            bean.setX(point.getX());
            bean.setY(point.getY());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Delegates unchanged, so editing the search mapping changes the ID-point mapping too.
     */
    static List<NetPoiPointBean> convertIdPoints(List<HttpBackPOIPoint> points) {
        return convertPoiSearchResults(points);
    }
}
