package com.draletor.DraleTor.map.sdk.view;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.common.Camera;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.domain.MapInfo;
import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.listeners.FacilityClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OnOverlayerDragListener;
import com.draletor.DraleTor.map.sdk.listeners.POIClickListener;

import java.util.List;

/**
 * The SDK's 3D map control: an OpenGL ES 3 view that draws a floor through MapRenderer when asked.
 * One finger pans; two fingers zoom by their distance, turn the map by their angle and tilt it by
 * moving up or down together. A tap and a long press reach the overlays on the GL thread in
 * normalised device coordinates (-1..1, y up), and their hits come back to the listeners on the
 * main thread. A long press on a draggable overlayer starts a drag: the moves carry it, and the
 * finger's lifting ends it.
 */
public class MapMainView3D extends GLSurfaceView {

    /** Zoom value per unit of scale factor; the zoom value at scale factor 1 is the initial zoom. */
    private static final float ZOOM_PER_SCALE = 10f;
    /**
     * The scale factor stays within these; times ZOOM_PER_SCALE the zoom value runs from 5 to 100.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    private final MapRenderer renderer;
    private final GestureDetector gestures;
    /** 0 idle, 1 one-finger pan, 2 two-finger gesture, 3 an overlayer being dragged. */
    private volatile int touchMode;
    private volatile float scaleFactor = 1f;
    /**
     * Previous two-finger event, reset on ACTION_POINTER_DOWN so the first move measures from the
     * new touch, not a stale gesture.
     */
    private float lastDistance;
    private float lastAngle;
    private float lastMiddleY;

    public MapMainView3D(Context context) {
        this(context, null);
    }

    public MapMainView3D(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, as GLSurfaceView requires for the context version.
        setEGLContextClientVersion(3);
        renderer = new MapRenderer(this);
        setRenderer(renderer);
        // Only valid after setRenderer; in this mode nothing redraws without requestRender, so
        // every state change below asks for a frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        gestures = new GestureDetector(context, new Gestures());
    }

    public MapRenderer getRenderer() {
        return renderer;
    }

    /**
     * Shows a floor parsed by MapDataLoader.parseMap(..., true); mapKey is the key its logos
     * (PoiLogoCache) and legend icons (LegendPhotoLoader) are cached under.
     */
    public void setMap(MapInfo map, String mapKey) {
        // Back to 1, where the whole floor fits, so getZoomValue restarts at the initial zoom of
        // 10.
        scaleFactor = 1f;
        renderer.setMap(map, mapKey);
        requestRender();
    }

    public void setPOIClickListener(POIClickListener listener) {
        // Store picking is on only while a listener is set.
        renderer.storeOverlay.setPickEnabled(listener != null);
        renderer.storeOverlay.setClickListener(listener);
        renderer.getEventHandler().setPOIClickListener(listener);
    }

    public void selectById(int id) {
        // Queued to the GL thread, where storeOverlay is drawn; it takes effect at the next frame,
        // not on return.
        runOnGlThread(() -> renderer.storeOverlay.selectById(id));
    }

    public void selectByIds(List<Integer> ids) {
        runOnGlThread(() -> renderer.storeOverlay.selectByIds(ids));
    }

    public void clearSelection() {
        runOnGlThread(renderer.storeOverlay::clearSelection);
    }

    public List<POI> getPois() {
        return renderer.storeOverlay.getPois();
    }

    /**
     * Overlayers: points, lines, markers, point groups, texts, polygons, circles and bubbles; each
     * answers its own click and long-press listeners.
     */
    public void addOverlayer(Overlayer overlayer) {
        runOnGlThread(() -> renderer.operationOverlay.addOverlayer(overlayer));
    }

    public void addOverlayers(List<? extends Overlayer> overlayers) {
        // The list is read when the task runs on the GL thread, not at this call.
        runOnGlThread(() -> renderer.operationOverlay.addOverlayers(overlayers));
    }

    public void removeOverlayer(Overlayer overlayer) {
        runOnGlThread(() -> renderer.operationOverlay.removeOverlayer(overlayer));
    }

    public void removeOverlayers(List<? extends Overlayer> overlayers) {
        runOnGlThread(() -> renderer.operationOverlay.removeOverlayers(overlayers));
    }

    public void clearOverlays() {
        runOnGlThread(renderer.operationOverlay::clearOverlays);
    }

    public void enableLayerResponse(int layer) {
        runOnGlThread(() -> renderer.operationOverlay.enableLayerResponse(layer));
    }

    public void disableLayerResponse(int layer) {
        runOnGlThread(() -> renderer.operationOverlay.disableLayerResponse(layer));
    }

    /**
     * With collision avoidance on, away from the initial zoom, an overlayer whose box overlaps one
     * of a later overlayer of its layer is hidden.
     */
    public void setCollisionEnabled(boolean enabled) {
        renderer.operationOverlay.setCollisionEnabled(enabled);
        requestRender();
    }

    public void setDragListener(OnOverlayerDragListener listener) {
        renderer.operationOverlay.setDragListener(listener);
    }

    /**
     * The route: one line of map points per group, with direction chevrons.
     */
    public void setPointGroups(List<List<PointF>> pointGroups) {
        runOnGlThread(() -> renderer.operationOverlay.setPointGroups(pointGroups));
    }

    public void clearPointGroups() {
        // Releasing vertex arrays needs the GL context, hence the GL thread.
        runOnGlThread(renderer.operationOverlay::releaseVertexArrays);
    }

    public void setFacilityClickListener(FacilityClickListener listener) {
        renderer.equipmentOverlay.setClickEnabled(listener != null);
        renderer.equipmentOverlay.setClickListener(listener);
        renderer.getEventHandler().setFacilityClickListener(listener);
    }

    /**
     * The floor's facilities of these types; null for no types or no facilities.
     */
    public List<FacilityBean> filterByType(List<Integer> types) {
        return renderer.equipmentOverlay.filterByType(types);
    }

    /**
     * Shows only these facilities' icons.
     */
    public void highlightFacilities(List<Integer> ids) {
        runOnGlThread(() -> renderer.equipmentOverlay.highlightIds(ids));
    }

    public void clearFacilityHighlight() {
        runOnGlThread(renderer.equipmentOverlay::clearHighlight);
    }

    /**
     * Heat drawn over the map around these weighted map points, rebuilt once a gesture has moved
     * the map far enough.
     */
    public void addHeatPoints(List<WeightedLatLng> points) {
        runOnGlThread(() -> {
            // Enabled before adding, so the first points show without another switch.
            renderer.heatMapOverlay.enabled = true;
            renderer.heatMapOverlay.addPoints(points);
        });
    }

    public void addHeatPoint(WeightedLatLng point) {
        runOnGlThread(() -> {
            renderer.heatMapOverlay.enabled = true;
            renderer.heatMapOverlay.addPoint(point);
        });
    }

    public void refreshMap() {
        requestRender();
    }

    public int getTouchMode() {
        return touchMode;
    }

    public void setTouchMode(int touchMode) {
        // 3 hands the touch stream to a drag: moves go to onDragMove, and pans and two-finger
        // gestures stop. onTouchEvent never sets or clears 3, so it must be set back here, or
        // later gestures stay blocked.
        this.touchMode = touchMode;
    }

    /**
     * 1 when the whole floor fits the view.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getZoomValue() {
        // A scale factor of 2.5 gives 25.
        return scaleFactor * ZOOM_PER_SCALE;
    }

    public float getMaxZoomValue() {
        return MAX_SCALE * ZOOM_PER_SCALE;
    }

    public float getInitialZoom() {
        return ZOOM_PER_SCALE;
    }

    private void runOnGlThread(Runnable task) {
        // Queue before asking for the frame, so the frame finds the task; without requestRender it
        // would wait for some other redraw.
        renderer.post(task);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so taps, long presses and scrolls are seen in every mode.
        gestures.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a drag neither zooms nor leaves mode 3.
                if (touchMode == 3) {
                    break;
                }
                touchMode = 2;
                lastDistance = GeometryUtils.getPointerDistance(event);
                lastAngle = GeometryUtils.getTouchAngle(event);
                lastMiddleY = (event.getY(0) + event.getY(1)) / 2f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 3) {
                    // A copy, because the system recycles the event once onTouchEvent returns; the
                    // GL task recycles the copy.
                    MotionEvent move = MotionEvent.obtain(event);
                    runOnGlThread(() -> {
                        renderer.operationOverlay.onDragMove(move);
                        move.recycle();
                    });
                } else if (touchMode == 2 && event.getPointerCount() > 1) {
                    turn(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == 3) {
                    // touchMode stays 3 here; only setTouchMode brings it back.
                    runOnGlThread(renderer.operationOverlay::endDrag);
                } else {
                    touchMode = 0;
                }
                requestRender();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Two fingers: their distance zooms, their angle turns the map, their middle moving up or
     * down tilts it.
     */
    private void turn(MotionEvent event) {
        float distance = GeometryUtils.getPointerDistance(event);
        float angle = GeometryUtils.getTouchAngle(event);
        float middleY = (event.getY(0) + event.getY(1)) / 2f;
        float oldScale = scaleFactor;
        // Skips a zero divisor or a zero scale; fingers going from 200 to 300 px apart at scale 2
        // give 3, clamped to 0.5..10.
        if (lastDistance > 0 && distance > 0) {
            scaleFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scaleFactor * distance / lastDistance));
        }
        // Subtracted from camera.yaw, which pan reads as degrees.
        float turnBy = angle - lastAngle;
        // 0.2 pitch per pixel: the middle moving 50 px down adds 10, clamped to 30..90.
        float tiltBy = (middleY - lastMiddleY) * 0.2f;
        // The heat map is built again once the map has moved far enough: zooming moves the view's
        // edges by half the change of scale.
        float zoomMove = Math.abs(scaleFactor / oldScale - 1f) / 2f;
        // Scale 2 to 2.2 gives |1.1 - 1| / 2 = 0.05 on each axis. The deltas are fixed here; only
        // the camera and heat map are touched on the GL thread.
        runOnGlThread(() -> {
            Camera camera = renderer.camera;
            // Kept to measure the tilt actually applied: at pitch 90 with no turn, further tilting
            // changes nothing and setAngles is not called.
            float oldPitch = camera.pitch;
            camera.yaw -= turnBy;
            camera.pitch = Math.max(30f, Math.min(90f, camera.pitch + tiltBy));
            renderer.heatMapOverlay.addOffset(zoomMove, zoomMove);
            if (camera.pitch != oldPitch || turnBy != 0) {
                renderer.heatMapOverlay.setAngles(Math.abs(camera.pitch - oldPitch), Math.abs(turnBy), 0f);
            }
        });
        // Updated even when the scale is unchanged, so each event's deltas are relative to the one
        // before.
        lastDistance = distance;
        lastAngle = angle;
        lastMiddleY = middleY;
    }

    /**
     * Moves the camera's target so that the floor follows the finger; the distances are the
     * finger's last position less its new one, in pixels.
     */
    private void pan(float distanceX, float distanceY) {
        runOnGlThread(() -> {
            Camera camera = renderer.camera;
            // Screen pixels to world units, growing with camera distance: distance 100 on a 1000
            // px long side gives 0.08 per pixel.
            float worldPerPixel = 0.8f * camera.distance / Math.max(getWidth(), getHeight());
            double yaw = Math.toRadians(camera.yaw);
            float cos = (float) Math.cos(yaw);
            float sin = (float) Math.sin(yaw);
            // The pixel delta is turned by yaw so the floor follows the finger on a rotated map;
            // at yaw 0, x moves targetX and y moves targetZ.
            camera.targetX += (distanceX * cos + distanceY * sin) * worldPerPixel;
            camera.targetZ += (distanceY * cos - distanceX * sin) * worldPerPixel;
            // Offset as a fraction of the view: 54 px on a 1080 px width gives 0.05.
            renderer.heatMapOverlay.addOffset(distanceX / getWidth(), distanceY / getHeight());
        });
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Pixels to normalised device coordinates: on 1080 by 1920, a tap at (540, 0) gives
            // (0, 1).
            float x = 2f * e.getX() / getWidth() - 1f;
            float y = 1f - 2f * e.getY() / getHeight();
            // Stores go last: a tap on no store clears their selection.
            runOnGlThread(() -> {
                // Equipment is asked only when no overlayer took the tap.
                if (!renderer.operationOverlay.onTap(x, y) && !renderer.equipmentOverlay.onTap(x, y)) {
                    renderer.storeOverlay.onTap(x, y);
                }
            });
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            float x = 2f * e.getX() / getWidth() - 1f;
            float y = 1f - 2f * e.getY() / getHeight();
            // Long presses reach only overlayers; a draggable one starts its drag here.
            runOnGlThread(() -> renderer.operationOverlay.onLongPress(x, y));
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Two fingers or a drag must not pan.
            if (touchMode == 3 || e2.getPointerCount() > 1) {
                return false;
            }
            // A one-finger move marks a pan.
            touchMode = 1;
            pan(distanceX, distanceY);
            return true;
        }
    }
}
