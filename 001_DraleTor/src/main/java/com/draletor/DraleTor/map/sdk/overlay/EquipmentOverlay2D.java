/*
 * Draws facility icons on the 2D map and reports taps on them to a listener. bindData stores the
 * facility list. highlightIds and clearHighlight set or clear an id filter and then call
 * updateVisible. updateVisible keeps only facilities inside the current view, applies a zoom gate,
 * and thins out any whose 50-pixel screen box overlaps one already kept. draw and onTap both read
 * that visible list, so updateVisible must run again after the data or the map matrix changes.
 * Both also skip facilities whose type icon is not in LegendPhotoLoader's cache.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.FacilityClickListener;
import com.draletor.DraleTor.map.sdk.view.MapMainView;
import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 2D设备覆盖层
 */
public final class EquipmentOverlay2D extends BaseOverlay {
    private final float collisionPadding = 25;  // 点碰撞检测
    /**
     * Together with densityCap this sets the zoom gate in collectInView: facilities pass only when
     * 30 × zoom² exceeds 1500, that is when zoom is above about 7.07, or when zoom equals the
     * minimum scale.
     */
    private final float densityLimit = 30;      // 同时展示点密度限制
    private final float densityCap = 1 * 1000 * 1.5f; // 密度阈值

    private MapMainView mapView;

    // 总数据
    private String mapId;
    private FacilityList data;
    private List<FacilityBean> facilities;

    // 筛选后数据
    private List<FacilityBean> visibleFacilities;
    private boolean filtering;
    /**
     * Only true values are ever stored, so a missing key means the facility is not selected.
     */
    private Map<Integer, Boolean> selectedIds;

    // 可点击控制
    private boolean clickEnabled;
    // 点击图标回调
    private FacilityClickListener clickListener;
    public void setClickListener(FacilityClickListener listener) {
        this.clickListener = listener;
    }

    public boolean getClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * 构造方法
     * @param mapView 地图
     */
    public EquipmentOverlay2D(MapMainView mapView) {
        this.mapView = mapView;
        this.visible = true; // 默认显示图标
        this.overlayType = OverlayType.Equipment;
        this.selectedIds = new HashMap<>();
    }

    /**
     * 数据绑定
     * @param data 设备数据
     */
    public void bindData(FacilityList data, String mapId) {
        // This does not rebuild the visible list, so the previous icons stay drawn and tappable
        // until updateVisible runs.
        this.mapId = mapId;
        this.data = data;

        if(data != null) {
            this.facilities = data.getFacilities();
        } else {
            this.facilities = null;
        }
    }

    // 高亮设置部分
    public void highlightIds(List<Integer> ids) {
        // A null or empty id list still turns filtering on, with nothing selected, so
        // updateVisible then shows no facility at all.
        this.filtering = true;
        this.selectedIds.clear();
        if(ids != null) {
            for(Integer id: ids) { this.selectedIds.put(id, true); }
        }

        updateVisible();
        mapView.refresh(); // 刷新地图
    }

    // 清空筛选条件恢复显示
    public void clearHighlight() {
        this.filtering = false;
        this.selectedIds.clear();
        updateVisible();
        mapView.refresh(); // 刷新地图
    }

    // 更新可视设备
    public void updateVisible() {
        // With no bound data nothing is visible, so no earlier icon is drawn or clicked.
        if(CollectionUtils.isEmpty(facilities)) {
            visibleFacilities = null;
            return;
        }

        // While filtering, a facility passes only when its id is a key in selectedIds; everything
        // else goes through the same view and thinning steps.
        if(filtering) {
            List<FacilityBean> filteredSource = new ArrayList<>();
            for(FacilityBean facility: facilities) {
                Boolean selected = selectedIds.get(facility.getId());
                // An id absent from the map yields null, which counts as not selected.
                if(selected == null ? false : selected) filteredSource.add(facility);
            }
            collectInView(filteredSource);
        } else {
            collectInView(facilities);
        }
    }

    // 在视野内收集
    private void collectInView(List<FacilityBean> facilities)
    {
        // 视野内设备
        visibleFacilities = new ArrayList<>();

        // 屏幕坐标系转图片坐标系矩阵
        Matrix screenInv = new Matrix();
        // The map matrix maps image coordinates to the screen, so its inverse carries the screen
        // rectangle back into image space. borders is then read as minX, maxX, minY, maxY.
        mapView.getMapMatrix().invert(screenInv);

        // 图片坐标系边界
        float[] borders = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), screenInv);
        float zoom = mapView.getZoom();

        // 视野内集合
        List<FacilityBean> innerView = new ArrayList<>();
        for(FacilityBean facility: facilities) {
            // 缩放未超过密度阈值时，仅在缩放等于最小缩放时展示
            if(!(densityLimit * (zoom * zoom) > densityCap) && mapView.getZoom() != mapView.getMinScale()) {
                continue;
            }
            if(includes(borders, facility)) {
                innerView.add(facility);
            }
        }

        // 视野内密集过滤，距离小于图片宽高直接剔除
        if(CollectionUtils.isEmpty(innerView)) return;
        // Boxes already claimed on screen. A facility earlier in the list wins any overlap, so
        // list order decides which of two close icons is kept.
        List<RectF> banList = new ArrayList<>();
        for(FacilityBean facility: innerView) {
            // 坐标系转换，图片坐标系转屏幕坐标系
            final PointF position = facility.getPosition();
            float[] pair = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());
            // Positions go through the map matrix into screen pixels, so the thinning distance
            // stays 25 px whatever the zoom.
            if(!reserveSlot(pair[0], pair[1], banList)) {
                visibleFacilities.add(facility);
            }
        }
    }

    /**
     * 坐标点是否在矩形范围内
     * @param border 矩形边界
     * @param facility 设备
     * @return 是否在矩形范围内
     */
    private boolean includes(float[] border, FacilityBean facility) {
        if(facility != null && facility.getPosition() != null) {
            final PointF position = facility.getPosition();
            // The bounds are inclusive, so a point lying exactly on the view edge counts as
            // inside. A facility with no position is never inside.
            return position.x < border[0] ||
                    position.x > border[1] ||
                    position.y < border[2] ||
                    position.y > border[3] ? false : true;
        }
        return false;
    }

    // 占位算法
    static private boolean reserveSlot(float x, float y, List<RectF> banList) {
        // Reserves a 50×50 px square centred on the point. The return is true when the point
        // collides with an earlier square; in that case nothing is added to the list.
        final float padding = 25;
        RectF newBan = new RectF(x - padding, y - padding, x + padding, y + padding);
        for (RectF t : banList) {
            // RectF.intersects uses strict comparisons, so squares that only touch do not collide.
            // Points at x = 100 and x = 150 give [75,125] and [125,175], and both are kept. Points
            // at x = 100 and x = 140 overlap, so the second is dropped.
            if (RectF.intersects(t, newBan)) {
                return true;
            }
        }
        banList.add(newBan);
        return false;
    }

    @Override
    public void start() {
        // Clears data, the visible facilities and the filter.
        this.data = null;
        this.facilities = null;
        this.visibleFacilities = null;
        this.filtering = false;
        // selectedIds is created in the constructor; the null check keeps start from failing if
        // that ever changes.
        if(this.selectedIds != null) this.selectedIds.clear();
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void release() { }

    @Override
    public boolean onTap(MotionEvent e) {
        // Taps are consumed only when clicks are enabled, a listener is set and updateVisible has
        // produced a list; otherwise false lets other overlays handle the tap.
        if(clickEnabled && clickListener != null && visibleFacilities != null) {
            PointF source = new PointF(e.getX(), e.getY());

            // The first visible facility whose icon box contains the tap wins, so where boxes
            // overlap, the one kept earlier by the thinning gets the click.
            for(int i = 0; i < visibleFacilities.size(); ++i) {
                FacilityBean current = visibleFacilities.get(i);
                boolean triggered = includes(source, current);

                // 触发点击
                if(triggered) {
                    clickListener.onClick(current);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean includes(PointF p, FacilityBean facility) {
        if(facility != null) {
            PointF position = facility.getPosition();
            if(position != null) {
                Matrix transform = mapView.getMapMatrix();
                float[] pair = GeometryUtils.mapPoint(position.x, position.y, transform);
                // The hit box is the cached icon's pixel size centred on the mapped point. With no
                // cached bitmap the facility is not tappable, just as draw does not draw it.
                Bitmap bitmap = LegendPhotoLoader.getCachedBitmap(mapId, facility.getType());
                if(bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // width / 2 is integer division, so a 25-px-wide icon gets a half-width of 12.
                    float left = pair[0] - width / 2;
                    float right = pair[0] + width / 2;
                    float top = pair[1] - height / 2;
                    float bottom = pair[1] + height / 2;

                    RectF r = new RectF(left, top, right, bottom);
                    return GeometryUtils.isPointInRect(p, r);
                }
            }
        }

        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public void onDragMove(MotionEvent e) {
    }

    @Override
    public void draw(Canvas canvas, Matrix transform, float zoom, float rotation) {
        // Draws only what the last updateVisible produced. Positions use mapView's matrix rather
        // than the transform argument.
        if(CollectionUtils.isEmpty(visibleFacilities)) return;
        Paint paint = PaintHelper.createFillPaint();

        for (FacilityBean facility: visibleFacilities) {
            int type = facility.getType();
            Bitmap bitmap = LegendPhotoLoader.getCachedBitmap(mapId, type);
            if(bitmap != null) {
                // 坐标系转换，图片坐标系转屏幕坐标系
                final PointF position = facility.getPosition();
                float[] pair = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());

                // Each icon is centred on its mapped position, using the same integer half-sizes
                // as the tap box.
                float left = pair[0] - bitmap.getWidth() / 2;
                float top = pair[1] - bitmap.getHeight() / 2;
                canvas.drawBitmap(bitmap, left, top, paint);
            }
        }
    }
}
