/*
 * Keeps a registry of map overlay objects grouped by layer, picks on each layout pass the ones
 * that are on screen and not crowded out, draws them over an optional set of route lines, and
 * routes taps, long presses and drags to them. layoutOverlays rebuilds visibleOverlays from
 * layerOverlays, and draw, onTap and onLongPress walk only visibleOverlays, so a newly added
 * overlay is shown and answers touches only after the next layout pass. Positions are held in
 * world coordinates and turned into screen pixels through the view's map matrix for drawing and
 * hit testing. A drag begins in onLongPress, moves the overlay in onDragMove and finishes in
 * endDrag, and the view's mode is 3 for the whole drag. start resets all state and must run before
 * draw reaches a point group, because it creates the maps that clustering writes into.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.OverlayDefaults;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.graph.ArrowGraph;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;
import com.draletor.DraleTor.map.sdk.domain.overlay.BitmapOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.BubbleWindow;
import com.draletor.DraleTor.map.sdk.domain.overlay.CircleOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.LineOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.Overlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointGroupOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PointOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.PolygonOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlay.TextOverlayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayHolder;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.OnOverlayerDragListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerLongPressListener;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Extends BaseOverlay; the constructor sets the inherited visible flag and overlayType, and the
 * pause, resume and release hooks do nothing here.
 */
public final class OverlayController extends BaseOverlay {
    // 点击判定时的最小命中半径（像素）
    private final float minHitRadius = 20.0F;

    /**
     * Supplies the map matrix, zoom, mode, view size and the conversions between screen and map
     * points, and is asked to refresh after every visible change.
     */
    private MapMainView mapView;
    /**
     * Holds every registered overlay, keyed first by layer and then by id; re-adding an id within
     * the same layer replaces the entry in place and keeps its original position.
     */
    private Map<Integer, Map<String, Overlayer>> layerOverlays;
    /**
     * Result of the last layoutOverlays pass, replaced by a new map each time; its insertion order
     * is the paint order, so the last entry is drawn on top and is the first one tested by onTap.
     */
    private Map<String, Overlayer> visibleOverlays;
    /**
     * Gates onTap, onLongPress and the layer response toggles; it is false after construction and
     * becomes true through start or setEnabled(true).
     */
    private boolean enabled;

    /*标签&图标碰撞避免相关*/
    private boolean collisionAvoidance = true;

    /*点位聚合相关 START*/
    private Map<String, Integer> pointGroupFilters = null;

    /**
     * Per point-group id, the points that draw actually paints; draw falls back to the full point
     * list when the entry is null or empty.
     */
    private Map<String, List<PointF>> clusterCenters = null;
    /*点位聚合相关 END*/

    /*线相关 START*/
    private ArrowGraph style;

    /**
     * World-coordinate polylines painted beneath every overlay; null when there is nothing to
     * draw.
     */
    private List<List<PointF>> lines;

    /**
     * Built on the first non-empty setLines from the style's color and width, and not rebuilt on
     * later calls, so a later setOverlayData does not affect it until start sets it back to null.
     */
    private Paint linePaint;

    /**
     * Set true by the constructor; draw adds white arrow marks only when this is true and the
     * stroke is at least the width threshold.
     */
    private boolean drawArrows;

    // 当线宽大于等于 8 像素时在线上绘制白色箭头
    private final float arrowWidthThreshold = 8.0F;

    // 相邻箭头之间的间距（像素）
    private final float arrowSpacing = 80.0F;
    /*线相关 END*/

    /*拖拽相关 START*/
    private boolean dragging;

    /**
     * Screen x of the pointer at the previous drag step; each onDragMove applies only the movement
     * since this value, then overwrites it.
     */
    private float dragLastX;

    /**
     * Screen y partner of dragLastX, updated at the same points.
     */
    private float dragLastY;

    /**
     * The overlay moved by onDragMove; endDrag passes it to the listener but does not clear it,
     * while start does.
     */
    private Overlayer draggedOverlayer;

    /**
     * Optional; every call site checks it for null before use.
     */
    private OnOverlayerDragListener dragListener;
    /*拖拽相关 END*/

    public OverlayController(MapMainView mapView) {
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.Operation;
        // The comparator reverses natural order, so layers are visited from the highest index
        // down: layers 0, 5 and 2 iterate as 5, 2, 0.
        layerOverlays = new TreeMap<Integer, Map<String, Overlayer>>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        // Insertion-ordered so that draw and onTap see overlays in the order layoutOverlays chose.
        visibleOverlays = new LinkedHashMap<>();
        drawArrows = true;
    }

    /**
     * setLines reads this style's color and width when it first builds linePaint, so this must be
     * called before the first non-empty setLines.
     */
    public final void setOverlayData(OverlayHolder overlayHolder) {
        this.style = overlayHolder.getItem();
    }

    public final void setDragListener(OnOverlayerDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * A null or empty list clears the lines and returns without refreshing; otherwise the caller's
     * list is kept by reference and later edits to it show on the next draw.
     */
    public final void setLines(List<List<PointF>> lines) {
        if (CollectionUtils.isEmptyList(lines)) {
            this.lines = null;
            return;
        } else {
            this.lines = lines;
        }

        // The paint is created only once, so lines passed in later calls reuse the first color and
        // width.
        if (linePaint == null) {
            linePaint = PaintHelper.createStrokePaint();
            linePaint.setColor(style.getColor());
            linePaint.setStrokeWidth(style.getLineWidth());
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        mapView.refresh();
    }

    /**
     * Does not refresh the view; the lines disappear on the next draw.
     */
    public final void clearLines() {
        this.lines = null;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the response flag on every overlay in the layer, which onTap and onLongPress check;
     * nothing happens while the controller is disabled or when the layer has no overlays
     * registered.
     */
    public final void enableLayerResponse(int layerIndex) {
        if (!enabled) {
            return;
        }

        if (layerOverlays.containsKey(layerIndex)) {
            Map<String, Overlayer> overlaysOfLayer = layerOverlays.get(layerIndex);
            for (String id : overlaysOfLayer.keySet()) {
                Overlayer overlayer = overlaysOfLayer.get(id);
                overlayer.setResponseListener(true);
            }
        }
    }

    /**
     * Mirror of enableLayerResponse: overlays in this layer are skipped by onTap and onLongPress
     * until re-enabled.
     */
    public final void disableLayerResponse(int layerIndex) {
        if (!enabled) {
            return;
        }

        if (layerOverlays.containsKey(layerIndex)) {
            Map<String, Overlayer> overlaysOfLayer = layerOverlays.get(layerIndex);
            for (String id : overlaysOfLayer.keySet()) {
                Overlayer overlayer = overlaysOfLayer.get(id);
                overlayer.setResponseListener(false);
            }
        }
    }

    public final boolean isCollisionAvoidance() {
        return collisionAvoidance;
    }

    public final void setCollisionAvoidance(boolean collisionAvoidance) {
        this.collisionAvoidance = collisionAvoidance;
    }

    /**
     * Synchronized on the controller; the overlay is registered but stays hidden until
     * layoutOverlays puts it into visibleOverlays.
     */
    public final synchronized void addOverlayer(Overlayer overlayer) {
        putOverlayer(overlayer);
    }

    /**
     * The list itself must be non-null; null elements are skipped by putOverlayer.
     */
    public final synchronized void addOverlayers(List<? extends Overlayer> overlayers) {
        for (int i = 0; i < overlayers.size(); i++) {
            putOverlayer(overlayers.get(i));
        }
    }

    /**
     * Default styling runs before the id check, so an overlay with an empty id is still styled but
     * never stored.
     */
    private void putOverlayer(Overlayer overlayer) {
        if (overlayer == null) {
            return;
        }

        //设置默认样式
        OverlayDefaults.applyDefaultStyle(overlayer);

        String id = overlayer.getId();
        if (CollectionUtils.isEmptyString(id)) {
            return;
        }

        Map<String, Overlayer> overlaysOfLayer;
        // The layer map is created on demand; an id registered under layer 1 and later under layer
        // 2 ends up in both layer maps, because only the current layer is looked up.
        if (layerOverlays.containsKey(overlayer.getLayer())) {
            overlaysOfLayer = layerOverlays.get(overlayer.getLayer());
        } else {
            overlaysOfLayer = new LinkedHashMap<>();
            layerOverlays.put(overlayer.getLayer(), overlaysOfLayer);
        }

        // A repeated id within a layer overwrites the previous entry at its old position.
        overlaysOfLayer.put(id, overlayer);
    }

    /**
     * Removal takes effect at once for drawing and touch because detachOverlayer also deletes the
     * id from visibleOverlays.
     */
    public final synchronized void removeOverlayer(Overlayer overlayer) {
        detachOverlayer(overlayer);
    }

    public final synchronized void removeOverlayers(List<? extends Overlayer> overlayers) {
        for (int i = 0; i < overlayers.size(); i++) {
            detachOverlayer(overlayers.get(i));
        }
    }

    /**
     * Empties both maps, so draw stops painting overlays immediately; route lines are left alone.
     */
    public final synchronized void clearOverlayers() {
        layerOverlays.clear();
        visibleOverlays.clear();
    }

    /**
     * The entry is found by the overlay's current layer and id, so an overlay whose layer changed
     * after it was added is removed only from visibleOverlays and from its current layer.
     */
    private void detachOverlayer(Overlayer overlayer) {
        if (overlayer == null) {
            return;
        }

        String id = overlayer.getId();
        if (CollectionUtils.isEmptyString(id)) {
            return;
        }

        visibleOverlays.remove(id);
        if (layerOverlays.containsKey(overlayer.getLayer())) {
            Map<String, Overlayer> overlaysOfLayer = layerOverlays.get(overlayer.getLayer());
            overlaysOfLayer.remove(id);
        }
    }

    /**
     * Lifecycle hooks required by BaseOverlay; this controller holds nothing that needs pausing or
     * releasing.
     */
    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {
    }

    /**
     * Walks a snapshot of the visible overlays from the end, so the one painted last, on top, is
     * tested first; the first responsive overlay with a click listener whose hit test passes
     * receives the click and the tap is consumed.
     */
    @Override
    public final boolean onTap(MotionEvent e) {
        List<Overlayer> visibleOverlays = new ArrayList<>();
        visibleOverlays.addAll(this.visibleOverlays.values());

        // Returning false when disabled or nothing is visible leaves the tap for the map view to
        // handle.
        if (!enabled || CollectionUtils.isEmptyList(visibleOverlays)) {
            return false;
        }

        PointF screenPoint = new PointF(e.getX(), e.getY());

        int index = visibleOverlays.size() - 1;
        while (index >= 0) {
            Overlayer overlayer = visibleOverlays.get(index);
            if (overlayer.isResponseListener()) {
                OverlayerClickListener clickListener = overlayer.getClickListener();
                if (null != clickListener) {
                    if (hitTest(overlayer, screenPoint)) {
                        clickListener.onClick(overlayer);
                        return true;
                    }
                }
            }
            index--;
        }
        return false;
    }

    /**
     * The coordinate-only overload always returns false; taps are handled only through the
     * MotionEvent overload.
     */
    @Override
    public final boolean onTap(float x, float y) {
        return false;
    }

    /**
     * Same top-down walk as onTap; the first overlay that has a long-press listener or can be
     * dragged and passes the hit test takes the press.
     */
    @Override
    public final boolean onLongPress(MotionEvent e) {
        List<Overlayer> visibleOverlays = new ArrayList<>();
        visibleOverlays.addAll(this.visibleOverlays.values());

        if (!enabled || CollectionUtils.isEmptyList(visibleOverlays)) {
            return false;
        }

        PointF screenPoint = new PointF(e.getX(), e.getY());

        int index = visibleOverlays.size() - 1;
        while (index >= 0) {
            Overlayer overlayer = visibleOverlays.get(index);
            if (overlayer.isResponseListener()) {
                OverlayerLongPressListener longPressListener = overlayer.getLongPressListener();
                boolean draggable = false;
                // Only these type codes can be dragged. Any other type has draggable left false and
                // can only fire a long press.
                switch (overlayer.getType()) {
                    case 1005:
                        draggable = ((TextOverlayer) overlayer).isDraggable();
                        break;

                    case 1001:
                        draggable = ((PointOverlayer) overlayer).isDraggable();
                        break;

                    case 1003:
                        draggable = ((BitmapOverlayer) overlayer).isDraggable();
                        break;

                    case 1007:
                        draggable = ((CircleOverlayer) overlayer).isDraggable();
                        break;
                    case 1008:
                        draggable = ((BubbleWindow) overlayer).isDraggable();
                        break;

                }
                // An overlay with neither a listener nor drag support is not hit-tested at all and
                // the search goes on to the overlay beneath it.
                if (null != longPressListener || (draggable)) {
                    if (hitTest(overlayer, screenPoint)) {
                        if (null != longPressListener) {
                            longPressListener.onLongPress(overlayer);
                        }
                        if ((draggable)) {
                            // 启动拖拽模式
                            dragging = true;
                            // Recording the press point makes the first onDragMove delta start
                            // from where the finger went down.
                            dragLastX = e.getX();
                            dragLastY = e.getY();
                            // Mode 3 marks an active drag. onDragMove ignores events unless this
                            // mode is set, and endDrag returns the view to mode 0.
                            mapView.setCurrentMode(3);
                            draggedOverlayer = overlayer;
                            if (dragListener != null) {
                                dragListener.onOverlayerDragStart(draggedOverlayer);
                            }
                            mapView.refresh();
                        }
                        // The press is consumed whether a listener fired, a drag began, or both.
                        return true;
                    }
                }
            }
            index--;
        }
        return false;
    }

    /**
     * The coordinate-only overload always returns false.
     */
    @Override
    public final boolean onLongPress(float x, float y) {
        return false;
    }

    /**
     * Moves the dragged overlay by the pointer movement: its world point is mapped to screen
     * pixels, shifted by the delta and mapped back through the inverse matrix, so with a matrix
     * scaling by 2 a 10 px finger move shifts the world x by 5.
     */
    @Override
    public final void onDragMove(MotionEvent e) {
        // Events arriving outside an active drag, or after the view left mode 3, are ignored.
        if (!dragging || mapView.getMode() != 3) {
            return;
        }

        float deltaX = e.getX() - dragLastX;
        float deltaY = e.getY() - dragLastY;

        // Only the five types that onLongPress can make draggable are moved; any other type leaves
        // the position unchanged.
        switch (draggedOverlayer.getType()) {
            case 1005:
                TextOverlayer textOverlayer = (TextOverlayer) draggedOverlayer;
                PointF textPointF = textOverlayer.getPointF();
                // The overlay's PointF is changed in place, so any other holder of that same
                // object sees the new position.
                float[] mapPoint = GeometryUtils.mapPoint(textPointF.x, textPointF.y, mapView.getMapMatrix());
                float[] inversePoint = GeometryUtils.inverseMapPoint(mapPoint[0] + deltaX, mapPoint[1] + deltaY, mapView.getMapMatrix());
                textPointF.set(inversePoint[0], inversePoint[1]);

                // Storing the current pointer makes each step incremental; without it every move
                // would add the whole distance since the press again.
                dragLastX = e.getX();
                dragLastY = e.getY();

                if (dragListener != null) {
                    dragListener.onOverlayerDrag(draggedOverlayer);
                }
                mapView.refresh();
                break;

            // Same map, shift, inverse-map and notify steps as the text case, applied to a point
            // overlay.
            case 1001:
                PointOverlayer pointOverlayer = (PointOverlayer) draggedOverlayer;
                PointF pointF = pointOverlayer.getPointF();
                mapPoint = GeometryUtils.mapPoint(pointF.x, pointF.y, mapView.getMapMatrix());
                inversePoint = GeometryUtils.inverseMapPoint(mapPoint[0] + deltaX, mapPoint[1] + deltaY, mapView.getMapMatrix());
                pointF.set(inversePoint[0], inversePoint[1]);

                dragLastX = e.getX();
                dragLastY = e.getY();

                if (dragListener != null) {
                    dragListener.onOverlayerDrag(draggedOverlayer);
                }
                mapView.refresh();
                break;

            // Same steps for a bitmap overlay; its anchor is untouched, so the image keeps its
            // offset from the point.
            case 1003:
                BitmapOverlayer bitmapOverlayer = (BitmapOverlayer) draggedOverlayer;
                PointF bitmapPointF = bitmapOverlayer.getPointF();
                mapPoint = GeometryUtils.mapPoint(bitmapPointF.x, bitmapPointF.y, mapView.getMapMatrix());
                inversePoint = GeometryUtils.inverseMapPoint(mapPoint[0] + deltaX, mapPoint[1] + deltaY, mapView.getMapMatrix());
                bitmapPointF.set(inversePoint[0], inversePoint[1]);

                dragLastX = e.getX();
                dragLastY = e.getY();

                if (dragListener != null) {
                    dragListener.onOverlayerDrag(draggedOverlayer);
                }
                mapView.refresh();
                break;

            // Same steps for a circle; the radius is in screen pixels and does not change while
            // dragging.
            case 1007:
                CircleOverlayer circleOverlayer = (CircleOverlayer) draggedOverlayer;
                PointF circlePointF = circleOverlayer.getPointF();
                mapPoint = GeometryUtils.mapPoint(circlePointF.x, circlePointF.y, mapView.getMapMatrix());
                inversePoint = GeometryUtils.inverseMapPoint(mapPoint[0] + deltaX, mapPoint[1] + deltaY, mapView.getMapMatrix());
                circlePointF.set(inversePoint[0], inversePoint[1]);

                dragLastX = e.getX();
                dragLastY = e.getY();

                if (dragListener != null) {
                    dragListener.onOverlayerDrag(draggedOverlayer);
                }
                mapView.refresh();
                break;

            // Same steps for a bubble; its pixel offsets are applied at draw time, so only the
            // base point moves.
            case 1008:
                BubbleWindow bubbleWindow = (BubbleWindow) draggedOverlayer;
                PointF bubblePointF = bubbleWindow.getPointF();
                mapPoint = GeometryUtils.mapPoint(bubblePointF.x, bubblePointF.y, mapView.getMapMatrix());
                inversePoint = GeometryUtils.inverseMapPoint(mapPoint[0] + deltaX, mapPoint[1] + deltaY, mapView.getMapMatrix());

                bubblePointF.set(inversePoint[0], inversePoint[1]);
                dragLastX = e.getX();
                dragLastY = e.getY();
                if (dragListener != null) {
                    dragListener.onOverlayerDrag(draggedOverlayer);
                }
                mapView.refresh();
                break;
        }
    }

    /**
     * 结束拖拽操作并恢复地图状态
     */
    public final void endDrag() {
        // Setting mode 0 also lets draw recluster point groups again, since that only happens in
        // mode 0; the end callback receives the last dragged overlay.
        dragging = false;
        dragLastX = 0;
        dragLastY = 0;
        mapView.setCurrentMode(0);

        if (dragListener != null) {
            dragListener.onOverlayerDragEnd(draggedOverlayer);
        }
        mapView.refresh();
    }

    /**
     * 点击命中测试（输入为屏幕点）
     *
     * @param overlayer 遮盖对象
     * @param screen    屏幕坐标
     * @return 是否命中
     */
    private boolean hitTest(Overlayer overlayer, PointF screen) {
        // Each type is tested in screen pixels against the shape draw paints, except polygons,
        // which are tested in world coordinates.
        if (overlayer == null) return false;
        Matrix m = mapView.getMapMatrix();
        switch (overlayer.getType()) {
            // Hit radius is the larger of the point's radius and 20 px: radius 35 gives 35, radius
            // 6 gives 20, measured from the tap to the mapped center.
            case 1001: {
                PointOverlayer po = (PointOverlayer) overlayer;
                // Overlays hidden by the last layout pass never register a hit.
                if (!visibleOverlays.containsKey(po.getId())) return false;
                PointF pf = po.getPointF();
                if (pf == null) return false;
                float hitRadius = (po.getRadius() > minHitRadius) ? po.getRadius() : minHitRadius;
                float[] mapped = GeometryUtils.mapPoint(pf.x, pf.y, m);
                PointF mappedPf = new PointF(mapped[0], mapped[1]);
                return GeometryUtils.distance(screen, mappedPf) <= hitRadius;
            }
            // The circle radius is used directly in pixels, as draw paints it, so the hit area
            // matches the drawn circle whenever the radius is at least 20.
            case 1007: {
                CircleOverlayer co = (CircleOverlayer) overlayer;
                if (!visibleOverlays.containsKey(co.getId())) return false;
                PointF pf = co.getPointF();
                if (pf == null) return false;
                float hitRadius = (co.getRadius() > minHitRadius) ? co.getRadius() : minHitRadius;
                float[] mapped = GeometryUtils.mapPoint(pf.x, pf.y, m);
                return GeometryUtils.distance(screen, new PointF(mapped[0], mapped[1])) <= hitRadius;
            }
            // A tap within 20 px of the polyline through the group's points counts, so the space
            // between two consecutive points also hits.
            case 1004: {
                PointGroupOverlayer pgo = (PointGroupOverlayer) overlayer;
                List<PointF> pfs = pgo.getPointFList();
                if (CollectionUtils.isEmptyList(pfs)) return false;
                // 点组命中半径默认使用最小命中半径
                return distanceToPolyline(screen, pgo.getPointFList(), m) <= minHitRadius;
            }
            // The image rectangle is placed by the anchor: a 40x60 bitmap with anchor (0.5, 1)
            // mapped to (100, 200) covers x 80 to 120 and y 140 to 200.
            case 1003: {
                BitmapOverlayer bo = (BitmapOverlayer) overlayer;
                if (!visibleOverlays.containsKey(bo.getId())) return false;

                Bitmap bitmap = null;
                BitmapInformation icon = bo.getIcon();
                if (icon != null) {
                    bitmap = icon.getmBitmap();
                }
                PointF position = bo.getPointF();
                PointF anchor = bo.getAnchorPoint();
                if (bitmap != null && position != null) {
                    float[] mapped = GeometryUtils.mapPoint(position.x, position.y, m);
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    RectF bitmapRect = new RectF(mapped[0] - w * anchor.x, mapped[1] - h * anchor.y,
                            mapped[0] + w * (1.0F - anchor.x), mapped[1] + h * (1.0F - anchor.y));
                    if (GeometryUtils.isPointInRect(screen, bitmapRect)) {
                        return true;
                    }

                    // A tap on the title also counts; its position repeats the offset draw uses,
                    // moving up by half the bitmap height plus the text size times (1 - anchor y),
                    // and the title must have a non-null icon.
                    if (!CollectionUtils.isEmptyString(bo.getTitle())) {
                        Paint titlePaint = PaintHelper.createFillPaint();
                        titlePaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), bo.getTitleSize()));
                        float titleW = titlePaint.measureText(bo.getTitle());
                        float titleH = PaintHelper.spToPx(mapView.getContext(), bo.getTitleSize());
                        // The offset is in pixels, so it is applied in screen space, converted
                        // back to a map point, then mapped again by the matrix for the rectangle.
                        PointF p0 = mapView.toScreenPoint(position.x, position.y);
                        p0.y -= (bo.getIcon().getmBitmap().getHeight() / 2) + titlePaint.getTextSize() * (1 - bo.getAnchorPoint().y);
                        PointF pointF = mapView.toMapPoint(p0.x, p0.y);

                        mapped = GeometryUtils.mapPoint(pointF.x, pointF.y, m);
                        RectF titleRect = new RectF(mapped[0] - titleW * bo.getAnchorPoint().x, mapped[1] - titleH * bo.getAnchorPoint().y,
                                mapped[0] + titleW * (1 - bo.getAnchorPoint().x), mapped[1] + titleH * (1 - bo.getAnchorPoint().y));
                        if (GeometryUtils.isPointInRect(screen, titleRect)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // At least two points are needed; the hit radius is half the width when the width
            // exceeds 40, else 20, so width 50 gives 25 and width 30 gives 20.
            case 1002: {
                LineOverlayer lo = (LineOverlayer) overlayer;
                List<PointF> pfs = lo.getPointFList();
                if (CollectionUtils.isEmptyList(pfs) || pfs.size() < 2) return false;
                float bufferW = lo.getWidth();
                float hitRadius = (bufferW > minHitRadius * 2) ? (bufferW / 2f) : minHitRadius;
                return distanceToPolyline(screen, pfs, m) <= hitRadius;
            }
            // The tap is inverse-mapped to world coordinates and tested for containment there,
            // with no pixel tolerance around the edge.
            case 1006: {
                PolygonOverlayer poly = (PolygonOverlayer) overlayer;
                List<PointF> pfs = poly.getPointFList();
                if (CollectionUtils.isEmptyList(pfs)) return false;
                PointF worldPoint = new PointF();
                float[] p = GeometryUtils.inverseMapPoint(screen.x, screen.y, m);
                worldPoint.x = p[0];
                worldPoint.y = p[1];
                return GeometryUtils.isPointInPolygon(worldPoint, pfs);
            }
            // The box is the measured text width by the text size in pixels, placed by the anchor:
            // 80 by 30 with anchor (0.5, 0.5) at (100, 100) covers x 60 to 140 and y 85 to 115.
            case 1005: {
                TextOverlayer to = (TextOverlayer) overlayer;
                if (!visibleOverlays.containsKey(to.getId())) return false;

                Paint textPaint = PaintHelper.createFillPaint();
                textPaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), to.getSize()));
                float textW = textPaint.measureText(to.getDesc());
                float textH = PaintHelper.spToPx(mapView.getContext(), to.getSize());
                PointF position = to.getPointF();
                if (position == null) {
                    return false;
                }
                float[] mapped = GeometryUtils.mapPoint(position.x, position.y, m);
                RectF rect = new RectF(mapped[0] - textW * to.getAnchorX(), mapped[1] - textH * to.getAnchorY(),
                        mapped[0] + textW * (1 - to.getAnchorX()), mapped[1] + textH * (1 - to.getAnchorY()));
                return GeometryUtils.isPointInRect(screen, rect);
            }
            // The bubble image is centered on its point shifted by the pixel offsets, as draw
            // places it; a null position falls through to the final false.
            case 1008: {

                BubbleWindow bw = (BubbleWindow) overlayer;
                PointF position = bw.getPointF();
                if (position != null) {
                    // The x/y offsets are in screen pixels, so they are applied after toScreenPoint
                    // and converted back with toMapPoint.
                    PointF p0 = mapView.toScreenPoint(position.x, position.y);
                    p0.x += bw.getxOffset();
                    p0.y += bw.getyOffset();
                    PointF pointF = mapView.toMapPoint(p0.x, p0.y);
                    Bitmap bitmap = bw.getBitmapDescriptor();
                    if (bitmap == null) {
                        return false;
                    }
                    float[] mapped = GeometryUtils.mapPoint(pointF.x, pointF.y, m);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    RectF rect = new RectF(mapped[0] - bitmapWidth * 0.5f, mapped[1] - bitmapHeight * 0.5f,
                            mapped[0] + bitmapWidth * 0.5f, mapped[1] + bitmapHeight * 0.5f);
                    return GeometryUtils.isPointInRect(screen, rect);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Empties both overlay maps, turns handling on, clears drag state and route lines, and creates
     * the maps that point-group clustering fills.
     */
    @Override
    public final void start() {
        if (layerOverlays != null) {
            layerOverlays.clear();
        }

        if (visibleOverlays != null) {
            visibleOverlays.clear();
        }
        enabled = true;
        dragging = false;
        dragLastX = 0;
        dragLastY = 0;
        draggedOverlayer = null;
        linePaint = null;
        pointGroupFilters = new HashMap<>();
        clusterCenters = new HashMap<>();
        lines = null;
    }

    @Override
    public final void draw(Canvas canvas, Matrix mapMatrix, float zoom, float rotation) {
        // 线条绘制
        if (!CollectionUtils.isEmptyList(lines) && linePaint != null) {
            // Route lines are painted first, so every overlay drawn below sits on top of them.
            for (int i = 0; i < lines.size(); i++) {
                List<PointF> line = lines.get(i);
                if (CollectionUtils.isEmptyList(line)) continue;
                CanvasDrawer.drawPolyline(canvas, mapMatrix, linePaint, line);

                // Arrow size follows the route stroke: width 12 gives wings spanning 12 px drawn
                // with a 3 px white stroke.
                float drawWidth = linePaint.getStrokeWidth();

                // 绘制白色箭头（当线宽 >= 阈值）
                if (drawArrows && drawWidth >= arrowWidthThreshold) {
                    // The arrow points are already in screen pixels, so they are drawn without the
                    // map matrix.
                    List<List<PointF>> arrows = buildArrowMarks(line, drawWidth, mapMatrix);
                    if (!CollectionUtils.isEmptyList(arrows)) {
                        Paint arrowPaint = PaintHelper.createStrokePaint();
                        arrowPaint.setStrokeWidth(linePaint.getStrokeWidth() / 4);
                        arrowPaint.setColor(Color.WHITE);
                        for (List<PointF> arrow : arrows) {
                            CanvasDrawer.drawScreenPolyline(canvas, arrowPaint, arrow);
                        }
                    }
                }
            }
        }
        // With no overlays registered, nothing beyond the route lines is drawn.
        if (CollectionUtils.isEmptyMap(layerOverlays)) {
            return;
        }

        if (!CollectionUtils.isEmptyMap(visibleOverlays)) {
            List<Overlayer> overlayers = new ArrayList<>();
            overlayers.addAll(visibleOverlays.values());

            // Paints are created lazily and shared by all items of one kind within this frame, so
            // each item resets the color, size and effect it needs; this local linePaint hides the
            // field of the same name.
            Paint bitmapPaint = null;
            Paint pointPaint = null;
            Paint textPaint = null;
            Paint linePaint = null;
            Paint polygonPaint = null;
            for (Overlayer item : overlayers) {
                if (item == null) {
                    continue;
                }

                switch (item.getType()) {
                    // 圆形遮盖物
                    case 1007: {
                        CircleOverlayer circleOverlay = (CircleOverlayer) item;
                        Paint circlePaint = PaintHelper.createFillPaint();
                        Paint strokePaint = PaintHelper.createStrokePaint();
                        strokePaint.setStrokeWidth(circleOverlay.getLineWidth());
                        circlePaint.setColor(circleOverlay.getColor());
                        strokePaint.setColor(circleOverlay.getLineColor());
                        PointF circleCenter = circleOverlay.getPointF();
                        float radius = circleOverlay.getRadius();
                        // The radius is drawn as screen pixels, so the circle keeps its size when
                        // zooming; the fill is painted after the stroke and covers the stroke's
                        // inner half, and a radius of 0 or less draws nothing.
                        if (canvas != null && mapMatrix != null && circleCenter != null && !(radius <= 0.0F)) {
                            float[] mapped = GeometryUtils.mapPoint(circleCenter.x, circleCenter.y, mapMatrix);
                            canvas.drawCircle(mapped[0], mapped[1], radius, strokePaint);
                            canvas.drawCircle(mapped[0], mapped[1], radius, circlePaint);
                        }
                        break;
                    }

                    // 文字遮盖物
                    case 1005: {
                        TextOverlayer textOverlay = (TextOverlayer) item;
                        if (textPaint == null) {
                            textPaint = PaintHelper.createFillPaint();
                        }
                        textPaint.setColor(textOverlay.getColor());
                        textPaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), textOverlay.getSize()));
                        PointF textPosition = textOverlay.getPointF();
                        if (textPosition != null) {
                            CanvasDrawer.drawText(canvas, mapMatrix, textPaint, textOverlay.getDesc(),
                                    textPosition.x, textPosition.y, textOverlay.getAnchorX(), textOverlay.getAnchorY());
                        }
                        break;
                    }

                    // 位图遮盖物
                    case 1003: {
                        BitmapOverlayer bitmapOverlay = (BitmapOverlayer) item;
                        if (bitmapPaint == null) {
                            bitmapPaint = PaintHelper.createFillPaint();
                        }

                        // Without an icon no image is drawn, yet a set title still reads the
                        // icon's bitmap height, so a title requires an icon.
                        if (bitmapOverlay.getIcon() != null) {
                            CanvasDrawer.drawBitmap(canvas, mapMatrix, bitmapOverlay.getPointF(), bitmapOverlay.getIcon().getmBitmap(),
                                    bitmapOverlay.getAnchorPoint(), bitmapPaint);
                        }

                        if (!CollectionUtils.isEmptyString(bitmapOverlay.getTitle())) {
                            if (textPaint == null) {
                                textPaint = PaintHelper.createFillPaint();
                            }
                            //标题
                            textPaint.setColor(bitmapOverlay.getTitleColor());
                            textPaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), bitmapOverlay.getTitleSize()));
                            PointF p = bitmapOverlay.getPointF();

                            PointF p0 = mapView.toScreenPoint(p.x, p.y);
                            // The title sits above the icon: bitmap height 60, text size 30 px and
                            // anchor y 0.5 place it 30 + 15 = 45 px above the point before it is
                            // converted back to map coordinates.
                            p0.y = p0.y - (bitmapOverlay.getIcon().getmBitmap().getHeight() / 2) - textPaint.getTextSize() * (1 - bitmapOverlay.getAnchorPoint().y);

                            PointF pf = mapView.toMapPoint(p0.x, p0.y);

                            CanvasDrawer.drawText(canvas, mapMatrix, textPaint, bitmapOverlay.getTitle(),
                                    pf.x, pf.y, bitmapOverlay.getAnchorPoint().x, bitmapOverlay.getAnchorPoint().y);
                        }
                        break;
                    }

                    // 点位遮盖物
                    case 1001: {
                        // A new fill paint per point keeps each point's color separate.
                        PointOverlayer pointOverlay = (PointOverlayer) item;
                        Paint dotPaint = PaintHelper.createFillPaint();
                        dotPaint.setColor(pointOverlay.getColor());
                        CanvasDrawer.drawPoint(canvas, mapMatrix, dotPaint, pointOverlay.getPointF(), pointOverlay.getRadius());
                        break;
                    }

                    // 点位集合遮盖物
                    case 1004: {
                        PointGroupOverlayer pointGroupOverlay = (PointGroupOverlayer) item;
                        if (pointPaint == null) {
                            pointPaint = PaintHelper.createFillPaint();
                        }

                        // Clustering is recomputed only in mode 0, so during a drag (mode 3) the
                        // last cluster result is reused.
                        if (mapView.getMode() == 0) {
                            // The threshold is fixed on first sight of each id as filter times the
                            // zoom of that frame, truncated to int: filter 10 at zoom 2 stores 20,
                            // and clusterPoints divides it by the current zoom, giving 5 at zoom
                            // 4.
                            if (!pointGroupFilters.containsKey(pointGroupOverlay.getId())) {
                                pointGroupFilters.put(pointGroupOverlay.getId(), (int) (pointGroupOverlay.getFilter() * mapView.getZoom()));
                            }

                            // Clearing the entry first means no earlier result survives if
                            // clustering fails partway.
                            clusterCenters.put(pointGroupOverlay.getId(), null);
                            clusterPoints(pointGroupFilters.get(pointGroupOverlay.getId()), pointGroupOverlay);

                            pointGroupOverlay.restore();
                        }
                        pointPaint.setColor(pointGroupOverlay.getColor());

                        // An empty or missing cluster result falls back to drawing every point of
                        // the group.
                        if (CollectionUtils.isEmptyList(clusterCenters.get(pointGroupOverlay.getId()))) {
                            CanvasDrawer.drawPoints(canvas, mapMatrix, pointPaint, pointGroupOverlay.getPointFList(), pointGroupOverlay.getRadius());
                        } else {
                            CanvasDrawer.drawPoints(canvas, mapMatrix, pointPaint, clusterCenters.get(pointGroupOverlay.getId()), pointGroupOverlay.getRadius());
                        }

                        break;
                    }

                    // 直线遮盖物
                    case 1002: {
                        LineOverlayer lineOverlay = (LineOverlayer) item;
                        if (linePaint == null) {
                            linePaint = PaintHelper.createStrokePaint();
                        }

                        // Dashes are 20 px on and 5 px off with phase 1; the shared paint needs
                        // the effect cleared for solid lines, or a dashed item earlier in the
                        // frame would make the next line dashed too.
                        if (lineOverlay.isDashLine()) {
                            linePaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                        } else {
                            linePaint.setPathEffect(null);
                        }

                        linePaint.setStrokeWidth(lineOverlay.getWidth());
                        linePaint.setColor(lineOverlay.getLineColor());
                        CanvasDrawer.drawPolyline(canvas, mapMatrix, linePaint, lineOverlay.getPointFList());
                        break;
                    }

                    // 多边形遮盖物
                    case 1006: {
                        PolygonOverlayer polygonOverlay = (PolygonOverlayer) item;
                        if (linePaint == null) {
                            linePaint = PaintHelper.createStrokePaint();
                        }

                        if (polygonPaint == null) {
                            polygonPaint = PaintHelper.createFillPaint();
                        }

                        if (polygonOverlay.isDashLine()) {
                            linePaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                        } else {
                            linePaint.setPathEffect(null);
                        }

                        linePaint.setStrokeWidth(polygonOverlay.getWidth());
                        linePaint.setColor(polygonOverlay.getLineColor());
                        polygonPaint.setColor(polygonOverlay.getFillColor());
                        CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, polygonPaint, linePaint, polygonOverlay.getPointFList());

                        if (textPaint == null) {
                            textPaint = PaintHelper.createFillPaint();
                        }
                        textPaint.setColor(polygonOverlay.getTextColor());
                        textPaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), polygonOverlay.getTextSize()));
                        // The label goes at the polygon's text point when set, otherwise at its
                        // centroid, centered on that point.
                        PointF point = polygonOverlay.getTextPointF();
                        if (point == null) {
                            point = GeometryUtils.getPolygonCentroid(polygonOverlay.getPointFList());
                        }
                        if (point != null) {
                            CanvasDrawer.drawText(canvas, mapMatrix, textPaint, polygonOverlay.getDesc(),
                                    point.x, point.y, 0.5F, 0.5F);
                        }
                        break;
                    }

                    // 泡泡
                    case 1008: {
                        BubbleWindow bubbleWindow = (BubbleWindow) item;
                        if (bitmapPaint == null) {
                            bitmapPaint = PaintHelper.createFillPaint();
                        }
                        PointF position = bubbleWindow.getPointF();
                        if (position != null) {
                            PointF p0 = mapView.toScreenPoint(position.x, position.y);
                            p0.x += bubbleWindow.getxOffset();
                            p0.y += bubbleWindow.getyOffset();
                            // The bubble is drawn centered on its point after pixel offsets: an
                            // offset of (0, -40) puts it 40 px above the point at any zoom.
                            CanvasDrawer.drawBitmap(canvas, mapMatrix, mapView.toMapPoint(p0.x, p0.y), bubbleWindow.getBitmapDescriptor(),
                                    new PointF(0.5F, 0.5F), bitmapPaint);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 沿折线按固定间距生成箭头（屏幕坐标，每个箭头由三个点组成）
     *
     * @param line   世界坐标点列表
     * @param width  线宽
     * @param matrix 当前地图变换矩阵
     * @return 箭头折线列表
     */
    private List<List<PointF>> buildArrowMarks(List<PointF> line, float width, Matrix matrix) {
        // Builds chevron marks along a polyline in screen pixels, each mark being wing, tip, wing;
        // a width of zero or less or an empty line yields null, which draw skips.
        if (width <= 0.0F || CollectionUtils.isEmptyList(line)) {
            return null;
        }
        List<List<PointF>> arrows = new ArrayList<>();
        int count = 0;
        // The offset carries the remaining distance to the next arrow from one segment into the
        // next, so spacing stays even across vertices.
        float offset = arrowSpacing;
        for (int i = 0; i < line.size() - 1; i++) {
            PointF start = line.get(i);
            PointF end = line.get(i + 1);
            if (start == null || end == null) {
                continue;
            }
            // Segments are mapped to the screen first, so spacing and wing size are pixel values
            // that do not scale with zoom.
            float[] startMapped = GeometryUtils.mapPoint(start.x, start.y, matrix);
            float[] endMapped = GeometryUtils.mapPoint(end.x, end.y, matrix);
            PointF from = new PointF(startMapped[0], startMapped[1]);
            PointF to = new PointF(endMapped[0], endMapped[1]);
            float segmentLength = GeometryUtils.distance(from, to);
            List<PointF> positions = GeometryUtils.getDashPoints(offset, arrowSpacing, from, to);
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            boolean forwardX = dx >= 0.0F;
            boolean forwardY = dy >= 0.0F;
            for (PointF position : positions) {
                if (position == null) {
                    continue;
                }
                float x = position.x;
                float y = position.y;
                // A segment of zero length gives no direction, so none of its positions produce
                // arrows.
                if (dx == 0.0F && dy == 0.0F) {
                    break;
                }
                float startX;
                float endX;
                float startY;
                float endY;
                // A vertical segment gets wings offset back along y: width 12 at tip (100, 100)
                // heading down yields (94, 94), (100, 100), (106, 94).
                if (dx == 0.0F) {
                    startX = x - width / 2.0F;
                    endX = x + width / 2.0F;
                    startY = endY = forwardY ? y - width / 2.0F : y + width / 2.0F;
                } else if (dy == 0.0F) {
                    startX = endX = forwardX ? x - width / 2.0F : x + width / 2.0F;
                    startY = y - width / 2.0F;
                    endY = y + width / 2.0F;
                } else {
                    // 先按水平方向生成箭头两翼，再绕箭头顶点旋转到线段方向
                    float backX = forwardX ? x - width / 2.0F : x + width / 2.0F;
                    Matrix rotation = new Matrix();
                    // atan(dy/dx) only covers -90 to 90 degrees, so the leftward or rightward case
                    // is settled by choosing backX before rotating; dx = -10, dy = -10 gives 45
                    // degrees with backX on the right of the tip.
                    rotation.postRotate((float) Math.toDegrees(Math.atan(dy / dx)), x, y);
                    float[] first = GeometryUtils.mapPoint(backX, y - width / 2.0F, rotation);
                    float[] second = GeometryUtils.mapPoint(backX, y + width / 2.0F, rotation);
                    startX = first[0];
                    startY = first[1];
                    endX = second[0];
                    endY = second[1];
                }
                List<PointF> arrow = new ArrayList<>();
                arrow.add(new PointF(startX, startY));
                arrow.add(new PointF(x, y));
                arrow.add(new PointF(endX, endY));
                arrows.add(arrow);
                count++;
            }
            // 计算下一段线上第一个箭头的起始偏移
            if (count == 0) {
                // Worked numbers: offset 80 on a 200 px segment with 2 arrows gives 80 + 160 - 200
                // = 40 for the next segment; a 50 px segment with no arrows gives 80 - 50 = 30.
                offset -= segmentLength;
            } else {
                offset = offset + arrowSpacing * count - segmentLength;
            }
            count = 0;
        }
        return arrows;
    }

    public final void layoutOverlays() {
        // Chooses which registered overlays are shown this frame: an anchor outside the view hides
        // the overlay, and when collision avoidance is on and the zoom is below maximum, an
        // overlay whose box overlaps an earlier-placed box in its layer is hidden too.
        if (CollectionUtils.isEmptyMap(layerOverlays)) {
            return;
        }

        /*图层索引值大的，将显示在屏幕的顶端*/
        List<Overlayer> allOverlayers = new ArrayList<>();

        // Inverting the matrix turns the view rectangle into world bounds, so only the overlay's
        // anchor point is tested, not its full extent.
        Matrix invertMapMatrix = new Matrix();
        mapView.getMapMatrix().invert(invertMapMatrix);
        float[] frame = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), invertMapMatrix);
        for (Integer layerIndex : layerOverlays.keySet()) {
            allOverlayers.addAll(layerOverlays.get(layerIndex).values());
        }
        visibleOverlays = new LinkedHashMap<>();
        Map<Integer, List<RectF>> layerRectFsMap = new HashMap<>();

        // The reverse walk starts at the lowest layer's last-added overlay; with layer 2 holding
        // c, d and layer 1 holding a, b, the order is b, a, d, c, so b claims space before a and c
        // ends up drawn on top.
        for (int i = allOverlayers.size() - 1; i >= 0; i--) {
            Overlayer overlayer = allOverlayers.get(i);

            // Boxes are kept per layer, so overlays only crowd out others in the same layer.
            List<RectF> existingElementRectFs;
            if (layerRectFsMap.containsKey(overlayer.getLayer())) {
                existingElementRectFs = layerRectFsMap.get(overlayer.getLayer());
            } else {
                existingElementRectFs = new ArrayList<>();
                layerRectFsMap.put(overlayer.getLayer(), existingElementRectFs);
            }

            switch (overlayer.getType()) {
                // 位图遮盖物
                case 1003: {
                    BitmapOverlayer bitmapOverlay = (BitmapOverlayer) overlayer;

                    Bitmap bitmap = null;
                    BitmapInformation icon = bitmapOverlay.getIcon();
                    if (icon != null) {
                        bitmap = icon.getmBitmap();
                    }
                    PointF position = bitmapOverlay.getPointF();
                    if (bitmap != null && position != null && isPointInBounds(position, frame)) {
                        boolean show = true;
                        // At maximum zoom, compared exactly, avoidance is skipped and every
                        // in-frame overlay of these types is shown.
                        if (collisionAvoidance && (mapView.getZoom() != mapView.getMaxZoom())) {
                            // 标签避让
                            float[] mapped = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());

                            // Half sizes use integer division, so a 41 px wide icon reserves 20 px
                            // on each side plus the 20 px side margin.
                            int w = bitmap.getWidth() / 2;
                            int h = bitmap.getHeight() / 2;

                            if (!CollectionUtils.isEmptyString(bitmapOverlay.getTitle())) {
                                Paint titlePaint = PaintHelper.createFillPaint();
                                titlePaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), bitmapOverlay.getTitleSize()));
                                float titleW = titlePaint.measureText(bitmapOverlay.getTitle()) / 2f;
                                float titleH = PaintHelper.spToPx(mapView.getContext(), bitmapOverlay.getTitleSize()) / 2;
                                PointF p0 = mapView.toScreenPoint(position.x, position.y);
                                p0.y = p0.y - (bitmapOverlay.getIcon().getmBitmap().getHeight() / 2) - titlePaint.getTextSize() * (1 - bitmapOverlay.getAnchorPoint().y);
                                PointF pf = mapView.toMapPoint(p0.x, p0.y);

                                float[] titleMapped = GeometryUtils.mapPoint(pf.x, pf.y, mapView.getMapMatrix());

                                // The icon box is checked first; if it overlaps, the title is not
                                // checked, while an icon box that fits stays reserved even when
                                // the title then overlaps and hides the overlay.
                                if (placeRectLabel(mapped[0], mapped[1], w, h, existingElementRectFs) ||
                                        placeRectLabel(titleMapped[0], titleMapped[1], titleW, titleH, existingElementRectFs)) {
                                    show = false;
                                }
                            } else {
                                if (placeRectLabel(mapped[0], mapped[1], w, h, existingElementRectFs)) {
                                    show = false;
                                }
                            }
                        }

                        if (show) {
                            visibleOverlays.put(bitmapOverlay.getId(), bitmapOverlay);
                        }
                    }
                    break;
                }

                // 文本遮盖物
                case 1005: {
                    TextOverlayer textOverlay = (TextOverlayer) overlayer;
                    Paint textPaint = PaintHelper.createFillPaint();
                    textPaint.setTextSize(PaintHelper.spToPx(mapView.getContext(), textOverlay.getSize()));
                    PointF position = textOverlay.getPointF();
                    if (position != null && isPointInBounds(position, frame)) {
                        boolean show = true;
                        if (collisionAvoidance && (mapView.getZoom() != mapView.getMaxZoom())) {
                            float[] mapped = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());
                            // A 100 px wide, 30 px tall text at (200, 200) reserves x 130 to 270
                            // and y 165 to 235 once the 20 px margin on every side is added.
                            float w = textPaint.measureText(textOverlay.getDesc()) / 2f;
                            int h = PaintHelper.spToPx(mapView.getContext(), textOverlay.getSize()) / 2;
                            if (placeCircleLabel(mapped[0], mapped[1], w, h, existingElementRectFs)) {
                                show = false;
                            }
                        }

                        if (show) {
                            visibleOverlays.put(textOverlay.getId(), textOverlay);
                        }
                    }
                    break;
                }

                // 点位遮盖物
                case 1001: {
                    PointOverlayer pointOverlay = (PointOverlayer) overlayer;

                    PointF position = pointOverlay.getPointF();
                    if (position != null && isPointInBounds(position, frame)) {
                        boolean show = true;
                        if (collisionAvoidance && (mapView.getZoom() != mapView.getMaxZoom())) {
                            float[] mapped = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());
                            // Half of the radius is used as the half size: radius 10 gives 5 + 20
                            // = 25 px, so a 50 by 50 box is reserved.
                            if (placeCircleLabel(mapped[0], mapped[1], pointOverlay.getRadius() / 2f, pointOverlay.getRadius() / 2f, existingElementRectFs)) {
                                show = false;
                            }
                        }

                        if (show) {
                            visibleOverlays.put(pointOverlay.getId(), pointOverlay);
                        }
                    }
                    break;
                }

                // 圆形遮盖物
                case 1007: {
                    CircleOverlayer circleOverlay = (CircleOverlayer) overlayer;

                    PointF position = circleOverlay.getPointF();
                    if (position != null && isPointInBounds(position, frame)) {
                        boolean show = true;
                        if (collisionAvoidance && (mapView.getZoom() != mapView.getMaxZoom())) {
                            float[] mapped = GeometryUtils.mapPoint(position.x, position.y, mapView.getMapMatrix());
                            // Same box rule as points, even though draw paints the circle with its
                            // full radius in pixels.
                            if (placeCircleLabel(mapped[0], mapped[1], circleOverlay.getRadius() / 2f, circleOverlay.getRadius() / 2f, existingElementRectFs)) {
                                show = false;
                            }
                        }

                        if (show) {
                            visibleOverlays.put(circleOverlay.getId(), circleOverlay);
                        }
                    }
                    break;
                }

                // Lines, polygons, point groups, bubbles and any other type are always shown, with
                // no frame test and no collision check.
                default: {
                    visibleOverlays.put(overlayer.getId(), overlayer);
                    break;
                }
            }
        }
    }

    // 判断点是否在边界范围内（bounds 依次为 minX、maxX、minY、maxY）
    private static boolean isPointInBounds(PointF position, float[] bounds) {
        // Edges count as inside, and a bounds array shorter than four values rejects every point.
        if (position == null || bounds.length < 4) return false;
        return !(position.x < bounds[0]) && !(position.x > bounds[1])
                && !(position.y < bounds[2]) && !(position.y > bounds[3]);
    }

    // 四周带额外间距的标签碰撞检测，未重叠时加入已占用区域
    private static boolean placeCircleLabel(float cx, float cy, float halfW, float halfH, List<RectF> existingRectFs) {
        // Returns true when the padded box overlaps a reserved one, meaning the caller hides the
        // overlay, and otherwise reserves the box and returns false; RectF.intersects uses strict
        // comparisons, so boxes that only share an edge do not overlap.
        RectF rectF = new RectF(
                cx - halfW - 20F,
                cy - halfH - 20F,
                cx + halfW + 20F,
                cy + halfH + 20F
        );
        for (RectF r : existingRectFs) {
            if (RectF.intersects(r, rectF)) return true; // 已重叠
        }
        existingRectFs.add(rectF);
        return false;
    }

    // 仅左右带额外间距的标签碰撞检测，未重叠时加入已占用区域
    private static boolean placeRectLabel(float cx, float cy, float halfW, float halfH, List<RectF> existingRectFs) {
        // Same check, but the 20 px margin applies only left and right, so icons and titles can
        // stack closer vertically.
        RectF rectF = new RectF(
                cx - halfW - 20F,
                cy - halfH,
                cx + halfW + 20F,
                cy + halfH
        );
        for (RectF r : existingRectFs) {
            if (RectF.intersects(r, rectF)) return true; // 已重叠
        }
        existingRectFs.add(rectF);
        return false;
    }

    /**
     * Greedy clustering of the visible points: each point not yet marked becomes a center and
     * marks later points closer than the threshold on both axes; the inner loop stops at the first
     * later point whose x gap reaches the threshold, even if points after it are closer.
     */
    private void clusterPoints(int filter, PointGroupOverlayer pointGroupOverlay) {
        // 点集合
        List<PointF> pointFs = pointGroupOverlay.getPointFList();

        // 已被聚合的标记
        boolean[] markers = pointGroupOverlay.getComparisons();

        // 聚合阈值
        float clusterDistance = filter / mapView.getZoom();

        List<PointF> clusterCenterPointFs = new ArrayList<>();

        Matrix invertMapMatrix = new Matrix();
        mapView.getMapMatrix().invert(invertMapMatrix);
        float[] frame = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), invertMapMatrix);
        List<PointF> visiblePointFs = new ArrayList<>();
        // Points outside the current view never take part, so panning changes the clusters.
        for (int i = 0; i < pointFs.size(); i++) {
            PointF pf = pointFs.get(i);
            if (!(pf.x < frame[0]) && !(pf.x > frame[1])
                    && !(pf.y < frame[2]) && !(pf.y > frame[3])) {
                visiblePointFs.add(pf);
            }
        }

        // A threshold of 0 shows every visible point unclustered.
        if (filter == 0) {
            clusterCenters.put(pointGroupOverlay.getId(), visiblePointFs);
            return;
        }

        for (int i = 0; i < visiblePointFs.size(); i++) {
            PointF centerPointF = visiblePointFs.get(i);

            // The markers come from the overlay and are indexed by position in the visible list.
            if (markers[i] == true) {
                continue;// 已被聚合的点跳过
            }

            clusterCenterPointFs.add(centerPointF);

            // 聚合逻辑
            for (int j = i + 1; j < visiblePointFs.size(); j++) {

                PointF otherPointF = visiblePointFs.get(j);

                if (markers[j] == true) {
                    continue;// 已被聚合的点跳过
                }

                double dx = Math.abs(otherPointF.x - centerPointF.x);
                double dy = Math.abs(otherPointF.y - centerPointF.y);

                // x 方向超出阈值时结束内层循环
                if (dx < clusterDistance) {
                    if (dy < clusterDistance) {
                        markers[j] = true;// 满足条件则参与聚合
                    }
                } else {
                    break;
                }
            }
        }
        clusterCenters.put(pointGroupOverlay.getId(), clusterCenterPointFs);
    }

    /**
     * 计算屏幕点与折线/线段的最小距离
     *
     * @param screen 屏幕坐标
     * @param points 世界坐标点列表
     * @param m      当前地图变换矩阵
     * @return 屏幕距离（像素）
     */
    private static float distanceToPolyline(PointF screen, List<PointF> points, Matrix m) {
        // Missing input returns a huge distance so the caller's hit comparison fails; a single
        // point returns the distance to it.
        if (screen == null || CollectionUtils.isEmptyList(points) || m == null) return 1.7014117E38F;
        int n = points.size();
        if (n == 1) {
            float[] mp = GeometryUtils.mapPoint(points.get(0).x, points.get(0).y, m);
            return GeometryUtils.distance(screen.x, screen.y, mp[0], mp[1]);
        }
        float min = 1.7014117E38F;
        // The previous mapped vertex is kept so each point after the first closes one segment, and
        // the smallest segment distance in pixels is the result.
        float lastX = 0, lastY = 0;
        for (int i = 0; i < n; i++) {
            PointF p = points.get(i);
            float[] mp = GeometryUtils.mapPoint(p.x, p.y, m);
            if (i != 0) {
                float d = GeometryUtils.pointToSegmentDistance(screen.x, screen.y, lastX, lastY, mp[0], mp[1]);
                if (d < min) min = d;
            }
            lastX = mp[0];
            lastY = mp[1];
        }
        return min;
    }
}
