/*
 * Draws facility icons at their map positions and reports taps on them. setFacilityData stores the
 * facility list and the icon cache key. updateVisibleFacilities, which highlightFacilities and
 * clearHighlight also call, rebuilds visibleFacilities by optional id selection, zoom, viewport
 * and on-screen spacing. draw and onTap read only visibleFacilities, so it must be rebuilt after
 * new data or a map move before they reflect it. Icons come from LegendIconCache by iconKey and
 * facility type, and a facility with no cached icon is neither drawn nor tappable.
 */
package com.draletor.DraleTor.map.sdk.operation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.FacilityClickListener;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;
import com.draletor.DraleTor.net.http.convert.LegendIconCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责绘制设施数据.
 */

public final class FacilityOverlay extends BaseOverlay {

    /**
     * Replaced on each setFacilityData call with a non-null source, and cleared by start.
     */
    private List<FacilityBean> facilities;

    private final float hitRadius = 25.0F;

    /**
     * Facilities are only shown when clusterDistance * zoom * zoom > clusterZoomLimit,
     * or when the map is at its maximum zoom.
     */
    private final float clusterDistance = 30.0F;
    /**
     * With clusterDistance 30 the rule becomes zoom² > 50. At zoom 7 it gives 1470 and hides every
     * facility; at zoom 7.1 it gives 1512.3 and shows them.
     */
    private final float clusterZoomLimit = 1500F;

    private MapMainView mapView;
    /**
     * Filled by filterByViewport and read by draw and onTap. It is null after start until
     * updateVisibleFacilities runs with data.
     */
    private List<FacilityBean> visibleFacilities;
    /**
     * 为true时只显示selectedIds中的设施，
     * false则展示所有设施数据
     */
    private boolean filtered = false;

    /** 过滤选择的设施id集合 */
    private Map<Integer, Boolean> selectedIds;

    private FacilityList facilityData;

    /**
     * 设施图标绘制缓存key
     */
    private String iconKey;

    private FacilityClickListener clickListener;
    private boolean clickable;

    public final void setClickListener(FacilityClickListener listener) {
        clickListener = listener;
    }

    public final boolean isClickable() {
        return clickable;
    }

    public final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public FacilityOverlay(MapMainView mapView) {
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.Equipment;
        selectedIds = new HashMap<>();
    }

    /**
     * 调用此方法来设置要显示的设施数据
     *
     * @param facilityData 设施数据
     * @param key  图标缓存的key，有了此key可以拿到缓存图标数据
     */
    public final void setFacilityData(FacilityList facilityData, String key) {
        // A null facilityData still replaces the key and the stored data. facilities keeps the
        // previous list, which goes on being filtered and drawn.
        this.iconKey = key;
        this.facilityData = facilityData;

        if (facilityData != null) {
            facilities = facilityData.getFacilities();
        }
    }

    /**
     * 高亮显示一些设施
     * @param ids 设施id集合
     */
    public final void highlightFacilities(List<Integer> ids) {
        // Filtering stays on even for null or empty ids. The selection is then empty, so no
        // facility passes.
        filtered = true;
        selectedIds.clear();

        if (ids != null) {
            for (int id : ids) {
                selectedIds.put(id, true);
            }
        }

        updateVisibleFacilities();
        mapView.refresh();
    }

    /**
     * 取消高亮
     */
    public final void clearHighlight() {
        filtered = false;
        selectedIds.clear();
        updateVisibleFacilities();

        mapView.refresh();
    }

    /**
     * 更新可见设施数据
     */
    public final void updateVisibleFacilities() {
        // With no data visibleFacilities is left as start() emptied it.
        if (CollectionUtils.isEmpty(facilities)) {
            return;
        }

        // 执行过滤
        if (filtered) {

            // 根据设施id过滤
            List<FacilityBean> newDatas = new ArrayList<>();
            for (FacilityBean data : facilities) {
                // An id absent from the map gives null and counts as not selected; the ternary
                // avoids unboxing null.
                boolean selected = selectedIds.get(data.getId()) == null ? false : selectedIds.get(data.getId());
                if (selected) {
                    newDatas.add(data);
                }
            }

            // 只显示视图可见设施，并按照间隔大于指定大小进行过滤.
            filterByViewport(newDatas);
        } else {
            filterByViewport(facilities);
        }
    }

    private void filterByViewport(List<FacilityBean> list) {
        //把视图范围内的项目单独保存到此List中待绘制
        visibleFacilities = new ArrayList<>();

        // Inverting the map matrix turns the screen rectangle 0..width by 0..height into map
        // coordinates. The result is read as x minimum, x maximum, y minimum and y maximum, in the
        // same space as facility positions.
        Matrix m = new Matrix();
        mapView.getMapMatrix().invert(m);

        float[] mappedViewPort = GeometryUtil.getMappedRectBounds(0, mapView.getWidth(), 0,
            mapView.getHeight(), m);
        float zoomSquared = mapView.getZoom() * mapView.getZoom();

        List<FacilityBean> working = new ArrayList<>();
        for (FacilityBean facility : list) {

            // The zoom test does not depend on the facility, so when it fails working stays empty
            // and nothing is shown. The maximum-zoom case is an exact float comparison.
            if (clusterDistance * zoomSquared > clusterZoomLimit
                || mapView.getZoom() == mapView.getMaxZoom()) {
                if (facility != null && facility.getPosition() != null) {
                    float x = facility.getPosition().x;
                    float y = facility.getPosition().y;

                    boolean inView = true;
                    // Bounds are inclusive, so a facility exactly on the viewport edge is kept.
                    // Null facilities and null positions were dropped just above, so later steps
                    // read getPosition without checks.
                    if (x < mappedViewPort[0] || x > mappedViewPort[1]
                        || y < mappedViewPort[2] || y > mappedViewPort[3]) {

                        // out of the view port.
                        inView = false;
                    }

                    if (inView) {
                        working.add(facility);
                    }
                }
            }
        }

        // 根据聚合距离执行聚合过滤
        if (!CollectionUtils.isEmpty(working)) {

            // 转换坐标值
            List<RectF> drawnAreas = new ArrayList<>();
            for (FacilityBean facility : working) {
                PointF fPointF = facility.getPosition();
                // Spacing is judged in screen pixels, so facilities thin out less as the map zooms
                // in.
                float[] point = GeometryUtil.mapPoint(fPointF.x, fPointF.y, mapView.getMapMatrix());

                // List order decides which of two close facilities survives, because the earlier
                // one claims its box first.
                if (claimLabelSpace(point[0], point[1], drawnAreas)) {
                    // overlaps an already placed facility, skip it.
                    continue;
                }

                visibleFacilities.add(facility);
            }
        }

    }

    /**
     * Builds a 50 by 50 pixel box centred on the point. If the box overlaps any box in froms the
     * point is rejected; otherwise the box is added and the point kept. With a kept point at
     * (100,100), the point (140,100) gives 115..165 against 75..125 and is rejected. The point
     * (150,100) gives 125..175, which only touches, and is kept because RectF.intersects needs a
     * strict overlap.
     */
    private static boolean claimLabelSpace(float x, float y, List<RectF> froms) {
        RectF r = new RectF(x - 25F, y - 25F, x + 25F, y + 25F);
        for (RectF rr : froms) {
            if (RectF.intersects(rr, r)) {
                return true;
            }
        }
        
        froms.add(r);
        return false;
    }

    @Override
    public final void resume() {

    }

    @Override
    public final void pause() {

    }

    @Override
    public final void release() {

    }

    @Override
    public final void start() {
        // With visibleFacilities null, draw and onTap do nothing until data is set and
        // updateVisibleFacilities runs again.
        facilityData = null;
        facilities = null;
        visibleFacilities = null;

        filtered = false;
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    @Override
    public final boolean onTap(MotionEvent e) {
        // The hit box is the icon bitmap's size, centred on the facility's screen point, and the
        // first match in visibleFacilities order wins. w / 2 is integer division, so a
        // 25-pixel-wide icon gives a box 24 pixels wide.
        if (clickable && clickListener != null) {
            boolean matchedFacility = false;
            FacilityBean x = null;
            PointF hitTest = new PointF(e.getX(), e.getY());
            for (int i = 0; visibleFacilities != null && i < visibleFacilities.size(); i++) {
                FacilityBean facility = visibleFacilities.get(i);
                if (facility != null) {
                    PointF fPointF = facility.getPosition();
                    if (fPointF != null) {
                        float[] point = GeometryUtil.mapPoint(fPointF.x,
                            fPointF.y, mapView.getMapMatrix());
                        Bitmap b = LegendIconCache.getCachedBitmap(iconKey, facility.getType());
                        if (b != null) {
                            int w = b.getWidth();
                            int h = b.getHeight();

                            RectF r = new RectF(point[0] - w / 2, point[1]
                                - h / 2, point[0] + w / 2, point[1] + h / 2);
                            if (GeometryUtil.contains(hitTest, r)) {
                                matchedFacility = true;
                                x = facility;
                                break;
                            }
                        }

                    }
                }
            }

            if (matchedFacility) {
                clickListener.onClick(x);
                return true;
            }
        }

        // Returning false leaves the tap for other handlers.
        return false;
    }

    @Override
    public final boolean onLongPress(MotionEvent e) {
        // no action.
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent e) {

    }

    /**
     * The passed matrix, scale and rotation are ignored. Positions are mapped with mapView's own
     * matrix on every frame, so icons follow the map between rebuilds of the visible list. Each
     * icon is centred on its point, using integer halves of its width and height.
     */
    @Override
    public final void draw(Canvas canvas, Matrix measureMatrix, float scale, float rotate) {
        // don't need other params for drawing
        if (!CollectionUtils.isEmpty(visibleFacilities)) {
            Paint p = PaintFactory.createFillPaint();
            for (FacilityBean f : visibleFacilities) {
                int key = f.getType();

                Bitmap b = LegendIconCache.getCachedBitmap(iconKey, key);
                if (b != null) {
                    // Positions need no null check here because filterByViewport admits only
                    // facilities that have one.
                    PointF fPointF = f.getPosition();
                    float[] point = GeometryUtil.mapPoint(fPointF.x, fPointF.y,
                        mapView.getMapMatrix());

                    canvas.drawBitmap(b, point[0] - b.getWidth() / 2, point[1]
                        - b.getHeight() / 2, p);
                }
            }
        }
    }
}
