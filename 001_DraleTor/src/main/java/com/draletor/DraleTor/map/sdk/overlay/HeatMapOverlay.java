/*
 * Renders a heat map of weighted points as a screen-sized bitmap drawn over the 2D map. start()
 * creates the point list, renderer and matrices, and it must run before points are added or
 * anything is drawn. rebuildBitmap keeps the points inside the current view, converts them to
 * screen coordinates and renders a fresh bitmap. Between rebuilds, panBy shifts the existing
 * bitmap through transform, and draw uses the recorded pan distances or the scroll offset to
 * decide when to rebuild. Nothing is drawn while heatMapVisible is false, which is its default.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.util.HeatmapRenderer;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * 云图叠加层
 */
public final class HeatMapOverlay extends BaseOverlay {
    private MapMainView mapView;

    private HeatmapRenderer heatMapBuilder;
    /**
     * The drawing matrix: baseTransform plus the latest pan offset from panBy.
     */
    public Matrix transform;
    public Matrix baseTransform;

    private List<WeightedLatLng> points;
    private Bitmap heatBitmap;
    public boolean heatMapVisible;
    /**
     * The pan counters start at 100, above the 30-pixel threshold in draw, so the first draw after
     * a finished fling rebuilds the bitmap.
     */
    private float lastDx = 100;
    private float lastDy = 100;
    private float totalDx = 100;
    private float totalDy = 100;

    // 累计滑动偏移
    private float scrollX;
    private float scrollY;

    public HeatMapOverlay(MapMainView mapView) {
        this.mapView = mapView;
        this.visible = true;
        this.overlayType = OverlayType.HeatMap;
    }

    /**
     * 添加点位信息
     *
     * @param points 一组带权重点
     */
    public void addPoints(List<WeightedLatLng> points) {
        if (points == null) {
            return;
        }

        // The list is created by start(), so this must be called after start.
        this.points.addAll(points);
    }

    /**
     * 添加点位信息
     *
     * @param point 带权重点
     */
    public void addPoint(WeightedLatLng point) {
        // Before start() the list is null and the point is dropped without error.
        if (point == null || this.points == null) {
            return;
        }

        this.points.add(point);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {

    }

    @Override
    public void start() {
        // 点
        this.points = new ArrayList<>();

        // 云图位图
        this.heatBitmap = null;

        // 构造器
        this.heatMapBuilder = new HeatmapRenderer(new HeatmapRenderer.Builder());

        // 变换矩阵
        this.transform = new Matrix();
        this.baseTransform = new Matrix();

        this.lastDx = 100;
        this.lastDy = 100;
        this.totalDx = 100;
        this.totalDy = 100;
    }

    @Override
    public boolean onTap(MotionEvent e) {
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

    private void rebuildBitmap() {

        // Cleared first, so a failed or empty render leaves no stale bitmap.
        this.heatBitmap = null;

        // 坐标系转换
        Matrix screenInv = new Matrix();
        // The view rectangle is carried back into map coordinates with the inverse map matrix, so
        // points can be tested in the space they are stored in.
        this.mapView.getMapMatrix().invert(screenInv);
        float[] borders = GeometryUtils.getTransformedBounds(0, this.mapView.getWidth(), 0, this.mapView.getHeight(), screenInv);

        ArrayList<WeightedLatLng> innerView = new ArrayList<>();
        // Copies are made so the stored points keep their map coordinates; only the copies get
        // screen coordinates.
        for (int i = 0; i < this.points.size(); ++i) {
            WeightedLatLng point = this.points.get(i);
            WeightedLatLng point2 = new WeightedLatLng();
            point2.setIntensity(point.getIntensity());
            point2.setPointF(point.getPointF());
            // 坐标系转换
            boolean include = point.getPointF() == null ? false :
                    !(point.getPointF().x < borders[0] ||
                            point.getPointF().x > borders[1] ||
                            point.getPointF().y < borders[2] ||
                            point.getPointF().y > borders[3]);

            if (!include) {
                continue;
            }

            // 转换为屏幕坐标
            float x = point.getPointF().x;
            float y = point.getPointF().y;
            PointF pointF = this.mapView.toScreenPoint(x, y);
            point2.setPointF(pointF);
            innerView.add(point2);
        }

        // With no point in view, no render happens and heatBitmap stays null, so draw shows
        // nothing.
        if (!CollectionUtils.isEmpty(innerView)) {
            this.heatMapBuilder.setWidth(this.mapView.getWidth());
            this.heatMapBuilder.setHeight(this.mapView.getHeight());
            this.heatMapBuilder.setPoints(innerView);
            this.heatBitmap = this.heatMapBuilder.render();
            // An early return skips the counter reset below, so the next qualifying draw tries to
            // rebuild again.
            if (this.heatBitmap == null) {
                return;
            }
            // The new bitmap is already in screen space, so the drawing matrix returns to
            // identity.
            this.baseTransform = new Matrix();
            this.transform.set(this.baseTransform);
        }

        // Zeroing the counters means small later pans only shift the bitmap until they add up past
        // the threshold.
        this.lastDx = 0;
        this.lastDy = 0;
        this.totalDx = 0;
        this.totalDy = 0;
        this.scrollX = 0;
        this.scrollY = 0;
    }


    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {
        if (!this.heatMapVisible) {
            return;
        }

        if (CollectionUtils.isEmpty(this.points) == true) {
            return;
        }

        if (this.mapView.getMode() == 0) {
            // 每次滑动完成
            if (this.mapView.flinger != null && this.mapView.flinger.scroller.isFinished()) {
                // Any value above 30 px triggers a rebuild; otherwise the last pan is added to the
                // totals on each such draw. With lastDx = 10 and totalDx = 0, totalDx grows 10,
                // 20, 30, 40, and the draw after it reaches 40 rebuilds.
                if (this.lastDx > 30 ||
                        this.lastDy > 30 ||
                        this.totalDx > 30 ||
                        this.totalDy > 30) {
                    this.rebuildBitmap();
                } else {
                    this.totalDx += this.lastDx;
                    this.totalDy += this.lastDy;
                }
            } else if (this.mapView.flinger == null) {
                // With no fling, any scroll offset, in either direction, triggers a rebuild.
                if (this.scrollX != 0 || this.scrollY != 0) {
                    this.rebuildBitmap();
                }
            }
        }

        Paint paint = PaintHelper.createFillPaint();
        if (this.heatBitmap != null) {
            // The bitmap is drawn with transform, so between rebuilds it moves with the last pan
            // offset.
            canvas.drawBitmap(this.heatBitmap, this.transform, paint);
        }

    }

    public void setScrollOffset(float x, float y) {
        // This is read only when the map has no flinger: any non-zero offset makes the next draw
        // rebuild.
        this.scrollX = x;
        this.scrollY = y;
    }

    public void panBy(float x, float y) {
        // Absolute values are stored, so pans left and right count the same toward the rebuild
        // threshold.
        this.lastDx = Math.abs(x);
        this.lastDy = Math.abs(y);
        // The offset is applied to baseTransform, not added to the previous pan. panBy(-20, 5)
        // draws the bitmap 20 px left and 5 px down of where it was rendered.
        this.transform.set(this.baseTransform);
        this.transform.postTranslate(x, y);
    }
}
