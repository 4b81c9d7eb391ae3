package com.draletor.DraleTor.map.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapStyle;
import com.draletor.DraleTor.map.sdk.domain.Overlay;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayHolder;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
import com.draletor.DraleTor.map.sdk.operation.FacilityOverlay;
import com.draletor.DraleTor.map.sdk.operation.HeatMapOverlay;
import com.draletor.DraleTor.map.sdk.operation.OutlineOverlay;
import com.draletor.DraleTor.map.sdk.operation.OverlayManager;
import com.draletor.DraleTor.map.sdk.operation.StoreOverlay;
import com.draletor.DraleTor.map.sdk.operation.StoreTextOverlay;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.overlay.CompassOverlay;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The 2D map control: shows a floor that MapParser.parseMap gives through its overlays, drawn
 * through one map matrix (map metres to screen pixels). One finger pans, two zoom and rotate; a
 * tap goes to the overlays' onTap, a long press to onLongPress and, while an overlayer is dragged
 * (mode 3), each move to onDragMove.
 */
public class MapMainView extends View {

    /** Gesture modes: 0 idle, 1 panning, 2 zooming or rotating, 3 dragging an overlayer. */
    private int mode;

    private final Matrix mapMatrix = new Matrix();

    /** Pixels per metre, kept apart from the matrix so the overlays can compare it exactly. */
    private float zoom = 1f;
    /**
     * fitMap sets these to half and ten times the fitted zoom; before the first fit both are 1, so
     * zoomMap cannot change the scale.
     */
    private float minZoom = 1f;
    private float maxZoom = 1f;

    /** Degrees, 0 to 360. */
    private float rotation;

    /** The inverse of the map matrix the heat map was last drawn in place for; it follows from it. */
    private final Matrix heatMapStart = new Matrix();

    /**
     * Taken from the previous two-finger event, so each move applies only the change since then.
     */
    private float lastSpan;
    private float lastAngle;

    public final Flinger flinger;

    private final GestureDetector gestureDetector;

    private final MapStyle mapStyle;

    private Overlay mapData;

    private final OutlineOverlay outlineOverlay = new OutlineOverlay(this);
    private final StoreOverlay storeOverlay = new StoreOverlay(this);
    private final StoreTextOverlay storeTextOverlay = new StoreTextOverlay(this);
    private final FacilityOverlay facilityOverlay = new FacilityOverlay(this);
    private final HeatMapOverlay heatMapOverlay = new HeatMapOverlay(this);
    private final OverlayManager overlayManager = new OverlayManager(this);
    private final CompassOverlay compassOverlay = new CompassOverlay(this);

    /** Bottom to top; a touch goes top first. The store labels follow the stores they read. */
    private final List<BaseOverlay> overlays;

    public MapMainView(Context context) {
        this(context, null);
    }

    public MapMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The compass is last: drawn over everything and asked first about taps.
        overlays = Arrays.asList(outlineOverlay, storeOverlay, storeTextOverlay, facilityOverlay, heatMapOverlay,
                overlayManager, compassOverlay);
        flinger = new Flinger(new Scroller(context));
        gestureDetector = new GestureDetector(context, new Gestures());
        // The default style: the map's areas, stores and labels, and under "route" the route line.
        JsonObject style = JsonParser.parseReader(new InputStreamReader(
                MapMainView.class.getResourceAsStream("/map_style_2d.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mapStyle = new Gson().fromJson(style, MapStyle.class);
        overlayManager.setStyle(new Gson().fromJson(style.get("route"), OverlayHolder.class));
        // Started here so the overlays work before any floor is set; setMapData starts them again.
        for (BaseOverlay overlay : overlays) {
            overlay.start();
        }
    }

    /** Shows a floor without facility icons. */
    public void setMapData(Overlay mapData) {
        setMapData(mapData, null);
    }

    /**
     * Shows a floor: the default map style goes to the model, each overlay starts afresh and gets
     * its part, and the floor is fitted to the view. The facilities are drawn with the legend icons
     * loaded under legendKey (LegendPhotoLoader.loadLegends).
     */
    public void setMapData(Overlay mapData, String legendKey) {
        // mapData must not be null; its stores and outlines are read at once.
        this.mapData = mapData;
        mapData.getStores().setGraphInfo(mapStyle);
        mapData.getOutlines().setStoreInfo(mapStyle);
        // start runs before the setters below, so the new floor's data goes to overlays that have
        // started afresh.
        for (BaseOverlay overlay : overlays) {
            overlay.start();
        }
        outlineOverlay.setData(mapData.getOutlines());
        storeOverlay.setOverlayData(mapData.getStores());
        storeTextOverlay.setOverlayData(mapData.getStores());
        facilityOverlay.setFacilityData(mapData.getFacilities(), legendKey);
        compassOverlay.setMapRotation(mapData.getOrientation());
        // Before layout the view has no size and fitMap only resets; onSizeChanged fits the floor
        // once it has one.
        fitMap();
    }

    public StoreOverlay getStoreOverlay() {
        return storeOverlay;
    }

    public FacilityOverlay getFacilityOverlay() {
        return facilityOverlay;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public HeatMapOverlay getHeatMapOverlay() {
        return heatMapOverlay;
    }

    public CompassOverlay getCompassOverlay() {
        return compassOverlay;
    }

    /** Fits the floor's header bounds into the view, north of the map file up. */
    private void fitMap() {
        // A 1080 x 1920 view with bounds 0 to 100 by 0 to 50 metres gives zoom min(10.8, 38.4) =
        // 10.8, limits 5.4 and 108, and a shift of (0, 690) that centres the floor.
        mode = 0;
        rotation = 0;
        mapMatrix.reset();
        if (mapData == null || getWidth() == 0 || getHeight() == 0) {
            refresh();
            return;
        }
        OverlayParams bounds = mapData.getBounds();
        float w = bounds.getMaxX() - bounds.getMinX();
        float h = bounds.getMaxY() - bounds.getMinY();
        // Bounds with no width or height fall back to one pixel per metre.
        zoom = w > 0 && h > 0 ? Math.min(getWidth() / w, getHeight() / h) : 1f;
        minZoom = zoom / 2f;
        maxZoom = zoom * 10f;
        mapMatrix.setScale(zoom, zoom);
        mapMatrix.postTranslate((getWidth() - w * zoom) / 2f - bounds.getMinX() * zoom,
                (getHeight() - h * zoom) / 2f - bounds.getMinY() * zoom);
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change fits the floor again, dropping the user's pan, zoom and rotation.
        fitMap();
        if (mapData != null) {
            // Lays the compass out again for the new size.
            compassOverlay.setMapRotation(mapData.getOrientation());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (BaseOverlay overlay : overlays) {
            overlay.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (BaseOverlay overlay : overlays) {
            overlay.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayManager.updateVisibleOverlays();
        facilityOverlay.updateVisibleFacilities();
        for (BaseOverlay overlay : overlays) {
            if (overlay.visible) {
                overlay.draw(canvas, mapMatrix, zoom, rotation);
            }
        }
        // The start matrix is only taken while the heat map is drawn in place; while it is
        // shifted, moved() measures from the last in-place frame.
        if (heatMapOverlay.transform.isIdentity()) {
            mapMatrix.invert(heatMapStart);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                flinger.scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baseline; during a drag a second finger does not
                // start a zoom.
                if (mode != 3 && e.getPointerCount() == 2) {
                    mode = 2;
                    lastSpan = GeometryUtil.getTouchSpan(e);
                    lastAngle = GeometryUtil.getTouchAngle(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 3) {
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        overlays.get(i).onDragMove(e);
                    }
                } else if (mode == 2 && e.getPointerCount() >= 2) {
                    float span = GeometryUtil.getTouchSpan(e);
                    float angle = GeometryUtil.getTouchAngle(e);
                    float px = (e.getX(0) + e.getX(1)) / 2f;
                    float py = (e.getY(0) + e.getY(1)) / 2f;
                    // A zero span would make the factor zero or infinite, so scaling is skipped
                    // for that event.
                    if (lastSpan > 0 && span > 0) {
                        zoomMap(span / lastSpan, px, py);
                    }
                    float turn = angle - lastAngle;
                    // The turn is wrapped into -180 to 180: going from 170 to -170 degrees gives
                    // -340, applied as 20.
                    rotateMap(px, py, turn > 180 ? turn - 360 : turn < -180 ? turn + 360 : turn);
                    lastSpan = span;
                    lastAngle = angle;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == 3) {
                    overlayManager.endDrag();
                }
                // ACTION_POINTER_UP is not handled, so lifting one of two fingers stays in mode 2
                // until the last finger lifts.
                mode = 0;
                refresh();
                break;
            default:
                break;
        }
        return true;
    }

    /** Scales the map by factor about (px, py), keeping the zoom within its limits. */
    public void zoomMap(float factor, float px, float py) {
        // Clamped so the matrix and zoom agree: at zoom 10, max 100 and factor 20, the target is
        // 100 and the matrix scales by 10.
        float target = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        mapMatrix.postScale(target / zoom, target / zoom, px, py);
        zoom = target;
        moved();
    }

    /** Turns the map by degrees (clockwise on screen) about (px, py). */
    public void rotateMap(float px, float py, float degrees) {
        mapMatrix.postRotate(degrees, px, py);
        // Keeps rotation in 0 to 360 for negative turns: 10 - 30 = -20 gives 340.
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        moved();
    }

    private void translateMap(float dx, float dy) {
        mapMatrix.postTranslate(dx, dy);
        moved();
    }

    /**
     * After the matrix changes: the heat map is shifted by how far the map point under the view's
     * corner has moved since it was last in place, and is drawn anew once the map is still.
     */
    private void moved() {
        // The view's corner goes back to the map through the last in-place inverse, then forward
        // through the current matrix; a pan of (30, -10) since then gives (30, -10).
        float[] corner = {0, 0};
        heatMapStart.mapPoints(corner);
        mapMatrix.mapPoints(corner);
        heatMapOverlay.applyTranslation(corner[0], corner[1]);
        refresh();
    }

    /** Asks for a redraw; safe off the UI thread. */
    public void refresh() {
        postInvalidate();
    }

    /** Map coordinates to screen pixels. */
    public Matrix getMapMatrix() {
        // The live matrix; changing it directly skips the zoom and rotation fields and the
        // heat-map shift.
        return mapMatrix;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMinScale() {
        return minZoom;
    }

    public float getMapRotation() {
        return rotation;
    }

    /** The floor's north angle in degrees, clockwise from the floor's top, as the compass shows it. */
    public float getNorthOffset() {
        return mapData == null ? 0 : mapData.getOrientation().getAngle();
    }

    public boolean isMapReady() {
        return mapData != null && getWidth() > 0;
    }

    public int getMode() {
        return mode;
    }

    public void setCurrentMode(int mode) {
        // Mode 3 sends each move to onDragMove until the finger lifts or the gesture is cancelled.
        this.mode = mode;
    }

    public PointF toScreenPoint(float x, float y) {
        float[] p = GeometryUtil.mapPoint(x, y, mapMatrix);
        return new PointF(p[0], p[1]);
    }

    public PointF toMapPoint(float x, float y) {
        float[] p = GeometryUtil.invertMapPoint(x, y, mapMatrix);
        return new PointF(p[0], p[1]);
    }

    /**
     * The store overlay hands on, while it draws, the stores whose names are shown: selected,
     * schema and ordinary visible stores.
     */
    public void setStoreTextOverlayData(List<GraphStore> selected, List<GraphStore> schemas,
                                        List<GraphStore> visible) {
        storeTextOverlay.setStores(selected, schemas, visible);
        // Labels are rebuilt on every call, which comes while the stores are drawn.
        storeTextOverlay.buildLabels();
    }

    /** Top overlay first; the first that takes the event ends it. */
    private boolean dispatch(MotionEvent e, boolean longPress) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            BaseOverlay overlay = overlays.get(i);
            if (longPress ? overlay.onLongPress(e) : overlay.onTap(e)) {
                return true;
            }
        }
        return false;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return dispatch(e, false);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses reach the overlays only when no pan, zoom or drag is under way.
            if (mode == 0) {
                dispatch(e, true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mode == 3) {
                return false;
            }
            if (mode == 0) {
                mode = 1;
            }
            // onScroll is not limited to mode 1, so in mode 2 the map also pans with the fingers'
            // focus.
            translateMap(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a one-finger pan ends in a fling, not a zoom or drag.
            if (mode != 1) {
                return false;
            }
            flinger.start(velocityX, velocityY);
            return true;
        }
    }

    /** Carries the map on after a fling; its scroller is finished when the map stands still. */
    public final class Flinger implements Runnable {
        public final Scroller scroller;
        private int lastX;
        private int lastY;

        Flinger(Scroller scroller) {
            this.scroller = scroller;
            scroller.forceFinished(true);
        }

        void start(float velocityX, float velocityY) {
            // The fling starts at (0, 0), so the last position starts there too and run applies
            // only each step's change.
            lastX = 0;
            lastY = 0;
            // No bounds: only the scroller's friction ends the fling, not an edge of the map.
            scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postOnAnimation(this);
        }

        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                translateMap(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
                lastX = scroller.getCurrX();
                lastY = scroller.getCurrY();
                postOnAnimation(this);
            } else {
                // One last redraw once the scroller is done or a new touch has stopped it.
                refresh();
            }
        }
    }
}
