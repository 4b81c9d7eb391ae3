package com.draletor.DraleTor.map.sdk.operation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.HeatmapRenderer;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Heat map overlay.
 */

public final class HeatMapOverlay extends BaseOverlay {

    /**
     * The Heat map generator.
     */
    private HeatmapRenderer heatMapGenerator;

    private MapMainView mapView;
    private List<WeightedLatLng> points;

    /**
     * 热力图投影
     */
    public Matrix transform;

    /**
     * Starting above the 30 px threshold forces a regeneration on the first draw after a finished
     * fling.
     */
    private float accumulatedDx = 100F;
    private float accumulatedDy = 100F;

    private float panDx = 100F;
    private float panDy = 100F;
    private Bitmap heatMapBitmap;

    /**
     * Whether the heat map is drawn.
     */
    public boolean active;

    /**
     * The Base transform.
     */
    public Matrix baseTransform;

    private float scrollX;
    private float scrollY;

    /**
     * Instantiates a new Heat map overlay.
     *
     * @param mapView the map view
     */
    public HeatMapOverlay(MapMainView mapView) {
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.HeatMap;
    }

    /**
     * Add points.
     *
     * @param pointsSource the points source
     */
    public final void addPoints(List<WeightedLatLng> pointsSource) {
        // points is created only in start, so start must run before points are added.
        if (pointsSource == null) {
            return;
        }
        points.addAll(pointsSource);
        mapView.refresh();
    }

    /**
     * Add point.
     *
     * @param point the point
     */
    public final void addPoint(WeightedLatLng point) {
        if (point != null && points != null) {
            points.add(point);
            mapView.refresh();
        }
    }

    @Override
    public final void start() {
        points = new ArrayList<>();
        heatMapBitmap = null;

        HeatmapRenderer.Builder builder = new HeatmapRenderer.Builder()
            .useLargeRadius();
        heatMapGenerator = new HeatmapRenderer(builder);

        transform = new Matrix();
        baseTransform = new Matrix();
        // Same 100 px start values as the fields, so a reset overlay regenerates on its next
        // qualifying draw.
        panDx = 100F;
        panDy = 100F;

        accumulatedDx = 100F;
        accumulatedDy = 100F;
    }

    @Override
    public final void resume() {
        return;
    }

    @Override
    public final void pause() {
        return;
    }

    @Override
    public final void release() {
        return;
    }

    @Override
    public final boolean onTap(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent e) {
        return;
    }

    private void regenerateHeatMap() {
        heatMapBitmap = null;

        Matrix m = new Matrix();
        mapView.getMapMatrix().invert(m);

        float left = 0;
        float right = mapView.getWidth();

        float top = 0;
        float bottom = mapView.getHeight();

        float[] mappedViewPort = GeometryUtil.getMappedRectBounds(left, right,
            top, bottom, m);

        ArrayList<WeightedLatLng> working = new ArrayList<>();
        // Points are copied rather than altered, so the stored map coordinates stay untouched
        // while the copies get screen coordinates.
        for (int i = 0; i < points.size(); i++) {
            WeightedLatLng wl = points.get(i);
            WeightedLatLng newWl = new WeightedLatLng();
            newWl.setIntensity(wl.getIntensity());
            newWl.setPointF(wl.getPointF());

            PointF p = wl.getPointF();
            boolean inView = true;
            // Points with no position count as out of view and are skipped.
            if (p == null || p.x < mappedViewPort[0] || p.x > mappedViewPort[1]
                || p.y < mappedViewPort[2] || p.y > mappedViewPort[3]) {

                // out of the view port.
                inView = false;
            }

            if (inView) {
                PointF ptf = mapView.toScreenPoint(wl.getPointF().x,
                    wl.getPointF().y);
                newWl.setPointF(ptf);
                working.add(newWl);
            }
        }

        if (!CollectionUtils.isEmpty(working)) {
            heatMapGenerator.setWidth(mapView.getWidth());
            heatMapGenerator.setHeight(mapView.getHeight());
            heatMapGenerator.setPoints(working);
            heatMapBitmap = heatMapGenerator.render();
            // On a failed render the offsets are left as they are, so the next draw tries again.
            if (heatMapBitmap == null) {
                return;
            }
            // the bitmap was rendered for the current viewport,
            // so the base transformation is reset to identity.
            baseTransform = new Matrix();
            transform.set(baseTransform);
        }

        /*
         * reset the accumulated pan and scroll offsets.
         */
        panDx = 0;
        panDy = 0;
        accumulatedDx = 0;
        accumulatedDy = 0;

        scrollX = 0;
        scrollY = 0;
    }

    @Override
    public final void draw(Canvas canvas, Matrix measureMatrix, float scale, float rotate) {
        if (active && !CollectionUtils.isEmpty(points)) {

            /*
             * regenerate the heatmap once a fling has finished
             * or after the map has been scrolled.
             */

            if (mapView.getMode() == 0) {
                if (mapView.flinger != null && mapView.flinger.scroller.isFinished()) {
                    // A finished fling regenerates once any pan step or accumulated offset exceeds
                    // 30 px. Smaller moves are summed so that several short pans still trigger it.
                    if (panDx > 30F || panDy > 30F
                        || accumulatedDx > 30F || accumulatedDy > 30F) {
                        regenerateHeatMap();
                    } else {
                        accumulatedDx += panDx;
                        accumulatedDy += panDy;
                    }
                } else if (mapView.flinger == null) {

                    // post regenerate on scrolling.
                    if (scrollX != 0 || scrollY != 0) {
                        regenerateHeatMap();
                    }
                }
            }

            Paint p = PaintFactory.createFillPaint();
            if (heatMapBitmap != null) {
                // The bitmap is rendered at view size for the viewport of its last build, and moved
                // by the map's pan since then.
                canvas.drawBitmap(heatMapBitmap, transform, p);
            }
        }
    }

    /**
     * Sets scroll offset.
     *
     * @param x the x
     * @param y the y
     */
    public final void setScrollOffset(float x, float y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Apply translation.
     *
     * @param dx the dx
     * @param dy the dy
     */
    public final void applyTranslation(float dx, float dy) {
        // Only magnitudes are kept for the threshold test, because direction does not matter
        // there.
        panDx = Math.abs(dx);
        panDy = Math.abs(dy);

        transform.set(baseTransform);
        transform.postTranslate(dx, dy);
    }

}
