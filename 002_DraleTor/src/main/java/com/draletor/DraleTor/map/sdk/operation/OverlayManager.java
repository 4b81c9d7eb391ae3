/*
 * Keeps map overlays grouped by layer and draws, hit-tests and drags them over a MapMainView,
 * together with an optional base route drawn with white direction arrows. Overlays enter layerMap
 * through addOverlay or addOverlays, but draw, onTap and onLongPress only see those that
 * updateVisibleOverlays copies into visibleOverlays after viewport culling and per-layer collision
 * hiding. A long press on a draggable overlay starts a drag; onDragMove shifts its point by the
 * finger delta in screen space, and endDrag returns the view to mode 0, with the drag listener, if
 * set, called at each step. start() must run before use: it enables event handling and creates the
 * point-group cluster maps that draw relies on.
 */
package com.draletor.DraleTor.map.sdk.operation;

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
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 覆盖物
 */
public final class OverlayManager extends BaseOverlay {

    // 基础线画笔
    private Paint linePaint;
    // 基础线样式
    private ArrowGraph routeStyle;
    // 基础线
    private List<List<PointF>> polylines;
    // 是否显示方向箭头
    private boolean arrowsEnabled = true;

    /**
     * Gates onTap, onLongPress and both layer response toggles; it is false until start() or
     * setEnabled(true) runs.
     */
    private boolean enabled;
    /**
     * Maps a layer number to that layer's overlays keyed by id; the TreeMap comparator iterates
     * layers from highest to lowest, and each inner LinkedHashMap keeps insertion order, which
     * updateVisibleOverlays walks in reverse.
     */
    private Map<Integer, Map<String, Overlayer>> layerMap;
    /**
     * Overlays kept by the last updateVisibleOverlays pass, in painting order with lower layers
     * first; draw iterates it forwards and the hit tests walk it backwards, so later entries count
     * as on top.
     */
    private Map<String, Overlayer> visibleOverlays;
    /**
     * Minimum hit radius in screen pixels for points and circles, the fixed tolerance for point
     * groups, and the padding both collision-box methods add around each box.
     */
    private static final float pointTouchRadius = 20f;
    /**
     * Line hit tolerance in screen pixels; lines wider than twice this value use half their own
     * width instead.
     */
    private static final float lineTouchRadius = 20f;

    /**
     * Replaces non-positive radius or width values in putOverlay (halved for widths) and is also
     * the minimum route stroke width at which direction arrows are drawn.
     */
    private static final float defaultStrokeWidth = 8f;

    // 拖拽相关变量
    private boolean dragging;
    /**
     * Screen position of the last processed drag event; onDragMove measures each delta from here
     * and then moves it to the current event.
     */
    private float dragStartX;
    private float dragStartY;
    /**
     * Screen-pixel distance between consecutive route arrows; any remainder is carried across
     * segment ends by calculateRouteArrows.
     */
    private static final float arrowSpacing = 80f; // 方向箭头的间距
    /**
     * Overlay under drag, set by startDrag and read by onDragMove and endDrag; only start() clears
     * it.
     */
    private Overlayer dragOverlay;

    // 是否进行避让处理
    private boolean collisionAvoidance = true;

    // 拖拽覆盖物监听
    private OnOverlayerDragListener dragListener;

    // 控件
    private MapMainView mapView;

    /**
     * The manager starts disabled, with no route paint and no cluster maps; start() must be called
     * before events are handled or point groups are drawn.
     */
    public OverlayManager(MapMainView mapView) {
        // The view supplies the map matrix, zoom, mode, size, context and the screen/map
        // conversions used by every drawing and hit-test step.
        this.mapView = mapView;
        // 覆盖物支持手势
        visible = true;
        // 覆盖物类型为操作物类
        overlayType = OverlayType.Operation;
        // 所有覆盖物集合
        layerMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Reversed comparison: layer 5 iterates before layer 1, so collecting layers in
                // keySet order yields the topmost layer first.
                return rhs.compareTo(lhs);
            }
        });
        // 地图中显示的覆盖物集合
        visibleOverlays = new LinkedHashMap<>();
    }

    /**
     * 设置用于绘制基础路线的风格
     */
    public void setStyle(OverlayHolder target) {
        // Stores the holder's item as the route style; setPolylines reads its color and line width
        // when it first builds linePaint.
        this.routeStyle = target.getItem();
    }

    /**
     * 设置覆盖物拖拽监听
     *
     * @param listener 事件监听类
     */
    public void setOnOverlayerDragListener(OnOverlayerDragListener listener) {
        // Receives start, move and end callbacks from startDrag, onDragMove and endDrag; may be
        // left null, as each call site checks.
        this.dragListener = listener;
    }

    /**
     * 设置基础路线，若传null或空集合则置空路径集合
     *
     * @param polylines 路线集合
     */
    public void setPolylines(List<List<PointF>> polylines) {
        // A null or empty list clears the route and returns before any refresh, so the old route
        // is only removed on the next redraw.
        if (CollectionUtils.isEmpty(polylines)) {
            this.polylines = null;
            return;
        }
        this.polylines = polylines;
        // 设置画笔
        if (linePaint == null) {
            linePaint = PaintFactory.createStrokePaint();
            // The paint is built only once, from routeStyle. setStyle must be called before the
            // first non-empty setPolylines, and later style changes do not reach this paint until
            // start() resets it.
            linePaint.setColor(routeStyle.getColor());
            linePaint.setStrokeWidth(routeStyle.getLineWidth());
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        // Requests a redraw so a newly set route shows at once.
        mapView.refresh();
    }

    /**
     * 置空路径空间
     */
    public void clearPolylines() {
        // Unlike setPolylines this requests no refresh, and linePaint is kept, so a later route
        // reuses the same color and width.
        this.polylines = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // start() sets this back to true regardless of earlier calls.
        this.enabled = enabled;
    }

    /**
     * 激活某层事件监听
     *
     * @param layer 层级
     */
    public void enableLayerResponse(int layer) {
        // Does nothing while disabled, so a call made before start() has no lasting effect.
        if (!enabled) {
            return;
        }
        // Only overlays already stored in the layer are changed; overlays added to it later are
        // not touched by this call.
        if (layerMap.containsKey(layer)) {
            Map<String, Overlayer> drawOverlays = layerMap.get(layer);
            for (String id : drawOverlays.keySet()) {
                Overlayer currOverlay = drawOverlays.get(id);
                currOverlay.setResponseListener(true);
            }
        }
    }

    /**
     * 禁用某层的事件监听
     *
     * @param layer 层级
     */
    public void disableLayerResponse(int layer) {
        // Same gating as enableLayerResponse; a false response flag makes onTap and onLongPress
        // skip the overlay entirely.
        if (!enabled) {
            return;
        }
        if (layerMap.containsKey(layer)) {
            Map<String, Overlayer> drawOverlays = layerMap.get(layer);
            for (String id : drawOverlays.keySet()) {
                Overlayer currOverlay = drawOverlays.get(id);
                currOverlay.setResponseListener(false);
            }
        }
    }

    /**
     * 是否进行碰撞避让处理
     */
    public boolean isCollisionAvoidance() {
        return collisionAvoidance;
    }

    /**
     * 控制图标是否进行碰撞避让
     */
    public void setCollisionAvoidance(boolean collisionAvoidance) {
        this.collisionAvoidance = collisionAvoidance;
    }

    /**
     * 添加单个覆盖物，层数决定绘制顺序，数字越大越在顶层
     *
     * @param overlayer 操作物
     */
    public synchronized void addOverlay(Overlayer overlayer) {
        // A new overlay is stored but is neither drawn nor hit-tested until updateVisibleOverlays
        // runs.
        putOverlay(overlayer);
    }

    /**
     * 添加多个覆盖物
     *
     * @param list 覆盖物集合
     */
    public synchronized void addOverlays(List<? extends Overlayer> list) {
        // The list itself must not be null; null elements and elements with empty ids are skipped
        // inside putOverlay.
        for (int i = 0; i < list.size(); i++) {
            Overlayer op = list.get(i);
            putOverlay(op);
        }
    }

    /**
     * Normalizes sizes through the overlay's setters, then files it under its layer and id.
     */
    private void putOverlay(Overlayer op) {
        if (op == null) {
            return;
        }
        // 处理radius、width不大于0的情况
        switch (op.getType()) {
            // A point with radius 0 or -3 gets radius 8; line and polygon widths and circle
            // outlines fall back to 4, circle and group radii to 8. Types 1003, 1005 and 1008 have
            // no case and keep their values.
            case 1001: // 点
                PointOverlayer pointOverlayer = (PointOverlayer) op;
                if (pointOverlayer.getRadius() <= 0) {
                    pointOverlayer.setRadius(defaultStrokeWidth);
                }
                break;
            case 1002: // 线
                LineOverlayer lineOverlayer = (LineOverlayer) op;
                if (lineOverlayer.getWidth() <= 0) {
                    lineOverlayer.setWidth(defaultStrokeWidth / 2f);
                }
                break;
            case 1004: // 点集合
                PointGroupOverlayer groupOverlayer = (PointGroupOverlayer) op;
                if (groupOverlayer.getRadius() <= 0) {
                    groupOverlayer.setRadius(defaultStrokeWidth);
                }
                break;
            case 1007: // 圆
                CircleOverlayer circleOverlayer = (CircleOverlayer) op;
                if (circleOverlayer.getRadius() <= 0) {
                    circleOverlayer.setRadius(defaultStrokeWidth);
                }
                if (circleOverlayer.getLineWidth() <= 0) {
                    circleOverlayer.setLineWidth(defaultStrokeWidth / 2f);
                }
                break;
            case 1006: // 多边形
                PolygonOverlayer polygonOverlayer = (PolygonOverlayer) op;
                if (polygonOverlayer.getWidth() <= 0) {
                    polygonOverlayer.setWidth(defaultStrokeWidth / 2f);
                }
                break;
        }
        // 设置层
        String id = op.getId();
        // The size defaults above are applied even when the id is empty and the overlay is then
        // not stored.
        if (CollectionUtils.isEmpty(id)) {
            return;
        }
        Map<String, Overlayer> map = null;
        // A layer map is created on first use. Re-adding an id to the same layer replaces the
        // earlier overlay but keeps its original LinkedHashMap position; the same id in two layers
        // is stored twice.
        if (layerMap.containsKey(op.getLayer())) {
            map = layerMap.get(op.getLayer());
        } else {
            map = new LinkedHashMap<String, Overlayer>();
            layerMap.put(op.getLayer(), map);
        }
        map.put(id, op);
    }

    /**
     * 移除单个覆盖物
     *
     * @param op 操作物
     */
    public synchronized void removeOverlay(Overlayer op) {
        // Looks the overlay up by its current id and layer, so it must still carry the layer it
        // was added with.
        removeFromLayer(op);
    }

    /**
     * 移除多个覆盖物
     *
     * @param list 覆盖物集合
     */
    public synchronized void removeOverlays(List<? extends Overlayer> list) {
        for (int i = 0; i < list.size(); i++) {
            Overlayer op = list.get(i);
            removeFromLayer(op);
        }
    }

    /**
     * 清空覆盖物
     */
    public synchronized void clearOverlays() {
        // Drops every overlay and the visible set, but leaves the route, the drag state and the
        // cluster caches as they are.
        layerMap.clear();
        visibleOverlays.clear();
    }

    private void removeFromLayer(Overlayer op) {
        if (op == null) {
            return;
        }
        String id = op.getId();
        if (CollectionUtils.isEmpty(id)) {
            return;
        }
        // Removal from the visible set takes effect at once, so the overlay stops drawing and
        // responding without waiting for updateVisibleOverlays.
        visibleOverlays.remove(id);
        if (layerMap.containsKey(op.getLayer())) {
            layerMap.get(op.getLayer()).remove(id);
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final boolean onTap(MotionEvent e) {

        // Iterates a copied list, since updateVisibleOverlays replaces visibleOverlays with a new
        // map rather than editing it.
        List<Overlayer> checkList = new ArrayList<>();
        checkList.addAll(visibleOverlays.values());
        if (!enabled || CollectionUtils.isEmpty(checkList)) {
            return false;
        }

        PointF point = new PointF(e.getX(), e.getY());

        // 从后往前检测
        for (int i = checkList.size() - 1; i >= 0; i--) {
            // Walking backwards tests the last-painted, topmost overlay first; overlays that
            // cannot respond or have no click listener are skipped before the costlier hit test.
            Overlayer op = checkList.get(i);
            // 排除不需要响应事件的覆盖物
            if (!op.isResponseListener()) {
                continue;
            }
            OverlayerClickListener clickListener = op.getClickListener();
            // 如果没有点击监听就跳过
            if (clickListener == null) {
                continue;
            }
            // Only the first hit overlay gets the click, and returning true consumes the tap.
            if (isOverlayHit(op, point)) {
                clickListener.onClick(op);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        List<Overlayer> checkList = new ArrayList<>();
        checkList.addAll(visibleOverlays.values());
        if (!enabled || CollectionUtils.isEmpty(checkList)) {
            return false;
        }

        PointF point = new PointF(e.getX(), e.getY());

        // 从后往前检测
        for (int i = checkList.size() - 1; i >= 0; i--) {
            Overlayer op = checkList.get(i);
            // 排除不需要响应事件的覆盖物
            if (!op.isResponseListener()) {
                continue;
            }
            OverlayerLongPressListener longPressListener = op.getLongPressListener();
            // Only types 1001, 1003, 1005, 1007 and 1008 can be dragged; every other type keeps
            // canDrag false.
            boolean canDrag = false;
            switch (op.getType()) {
                case 1001:
                    canDrag = ((PointOverlayer) op).isDraggable();
                    break;
                case 1003:
                    canDrag = ((BitmapOverlayer) op).isDraggable();
                    break;
                case 1005:
                    canDrag = ((TextOverlayer) op).isDraggable();
                    break;
                case 1007:
                    canDrag = ((CircleOverlayer) op).isDraggable();
                    break;
                case 1008:
                    canDrag = ((BubbleWindow) op).isDraggable();
                    break;
            }
            // An overlay with neither a long-press listener nor dragging enabled is skipped, so it
            // cannot shadow an overlay beneath it.
            if (longPressListener == null && !canDrag) {
                continue;
            }
            if (isOverlayHit(op, point)) {
                if (longPressListener != null) {
                    longPressListener.onLongPress(op);
                }
                // The long-press listener runs before the drag starts, and one press can trigger
                // both.
                if (canDrag) {
                    startDrag(op, e.getX(), e.getY());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 开始拖拽覆盖物
     */
    private void startDrag(Overlayer op, float x, float y) {
        // 设置拖拽标志
        dragging = true;
        // 记录开始拖拽的坐标
        dragStartX = x;
        // Order matters: onDragMove only acts once dragging is true and the view reports mode 3,
        // and the start listener receives dragOverlay already assigned.
        dragStartY = y;
        // 设置为拖拽模式
        mapView.setCurrentMode(3);
        // 直接设置拖拽的覆盖物
        dragOverlay = op;
        // 拖拽开始
        if (dragListener != null) {
            dragListener.onOverlayerDragStart(dragOverlay);
        }
        // 刷新展示
        mapView.refresh();
    }

    @Override
    public void onDragMove(MotionEvent e) {
        PointF point;
        // Move events are ignored unless a drag is active and the view is still in mode 3.
        if (dragging && mapView.getMode() == 3) {
            float currentX = e.getX();
            float currentY = e.getY();
            // 计算移动距离
            float deltaX = currentX - dragStartX;
            // Delta since the previous processed event, not since the press, because each case
            // moves the start point forward after applying it.
            float deltaY = currentY - dragStartY;
            float points[];
            // Same five draggable types as onLongPress; any other type is left where it is.
            switch (dragOverlay.getType()) {
                case 1001:
                    point = ((PointOverlayer) dragOverlay).getPointF();
                    // The map point is mapped to screen, shifted by the delta and mapped back, so
                    // the overlay follows the finger under any zoom or rotation: screen (200,300)
                    // with delta (10,-5) becomes (210,295) before inverting.
                    points = GeometryUtil.mapPoint(point.x, point.y, mapView.getMapMatrix());
                    points = GeometryUtil.invertMapPoint(points[0] + deltaX, points[1] + deltaY, mapView.getMapMatrix());
                    // Writes the new map position into the PointF returned by getPointF instead of
                    // calling a setter.
                    point.set(points[0], points[1]);
                    // 更新起点
                    dragStartX = e.getX();
                    // Resetting the start makes the next delta incremental; without it every move
                    // would add the whole distance from the press again.
                    dragStartY = e.getY();
                    // 监听点被移动
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(dragOverlay);
                    }
                    mapView.refresh();
                    break;
                case 1003:
                    point = ((BitmapOverlayer) dragOverlay).getPointF();
                    points = GeometryUtil.mapPoint(point.x, point.y, mapView.getMapMatrix());
                    points = GeometryUtil.invertMapPoint(points[0] + deltaX, points[1] + deltaY, mapView.getMapMatrix());
                    point.set(points[0], points[1]);
                    // 更新起点
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                    // 监听点被移动
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(dragOverlay);
                    }
                    mapView.refresh();
                    break;
                case 1005:
                    point = ((TextOverlayer) dragOverlay).getPointF();
                    points = GeometryUtil.mapPoint(point.x, point.y, mapView.getMapMatrix());
                    points = GeometryUtil.invertMapPoint(points[0] + deltaX, points[1] + deltaY, mapView.getMapMatrix());
                    point.set(points[0], points[1]);
                    // 更新起点
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                    // 监听点被移动
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(dragOverlay);
                    }
                    mapView.refresh();
                    break;
                case 1007:
                    point = ((CircleOverlayer) dragOverlay).getPointF();
                    points = GeometryUtil.mapPoint(point.x, point.y, mapView.getMapMatrix());
                    points = GeometryUtil.invertMapPoint(points[0] + deltaX, points[1] + deltaY, mapView.getMapMatrix());
                    point.set(points[0], points[1]);
                    // 更新起点
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                    // 监听点被移动
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(dragOverlay);
                    }
                    mapView.refresh();
                    break;
                case 1008:
                    point = ((BubbleWindow) dragOverlay).getPointF();
                    points = GeometryUtil.mapPoint(point.x, point.y, mapView.getMapMatrix());
                    points = GeometryUtil.invertMapPoint(points[0] + deltaX, points[1] + deltaY, mapView.getMapMatrix());
                    point.set(points[0], points[1]);
                    // 更新起点
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                    // 监听点被移动
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(dragOverlay);
                    }
                    mapView.refresh();
                    break;
            }
        }
    }

    /**
     * Clears the drag flag and start position and returns the view to mode 0; it does not check
     * dragging, so a set listener gets the end callback on every call.
     */
    public void endDrag() {
        // 重置拖拽状态
        dragging = false;
        // dragOverlay is kept, so the end listener receives the overlay that was dragged. It is
        // cleared only by start().
        dragStartX = 0;
        dragStartY = 0;
        mapView.setCurrentMode(0);
        // 拖拽结束
        if (dragListener != null) {
            dragListener.onOverlayerDragEnd(dragOverlay);
        }
        mapView.refresh();
    }

    /**
     * 检测触摸点是否命中覆盖物
     */
    private boolean isOverlayHit(Overlayer op, PointF p) {
        // Decides whether screen point p falls on the overlay; positions go through the map matrix
        // so comparisons are in screen pixels, except polygons, which are tested in map
        // coordinates.
        if (op == null) {
            return false;
        }
        switch (op.getType()) {
            case 1001:

                // Points, texts, circles and bitmaps must currently be in visibleOverlays to count
                // as hit.
                if (!visibleOverlays.containsKey(op.getId())) {
                    return false;
                }
                PointOverlayer pointOverlayer = (PointOverlayer) op;
                PointF pointF = pointOverlayer.getPointF();
                if (pointF == null) {
                    return false;
                }

                float radius = pointOverlayer.getRadius();
                // The touch radius is the larger of the point radius and 20: radius 8 gives 20,
                // radius 25 gives 25.
                float touchRadius = radius > pointTouchRadius
                        ? radius
                        : pointTouchRadius;
                float[] cp = GeometryUtil.mapPoint(pointF.x, pointF.y, mapView.getMapMatrix());
                PointF screenPoint = new PointF(cp[0], cp[1]);
                if (GeometryUtil.distance(p, screenPoint) <= touchRadius) {
                    return true;
                }
                break;

            case 1002:
                LineOverlayer lineOverlayer = (LineOverlayer) op;
                List<PointF> linePoints = lineOverlayer.getPointFList();
                // A line needs at least two vertices to be hit.
                if (CollectionUtils.isEmpty(linePoints) || linePoints.size() < 2) {
                    return false;
                }
                float strokeWidth = lineOverlayer.getWidth();
                // Width 60 gives a 30 px tolerance and width 30 the fixed 20 px; the switch
                // happens only above width 40.
                float dynamicTouchRadius = strokeWidth > lineTouchRadius * 2
                        ? strokeWidth / 2
                        : lineTouchRadius;
                float distance = distanceToPolyline(p, linePoints, mapView.getMapMatrix());
                if (distance <= dynamicTouchRadius) {
                    return true;
                }
                break;

            case 1004:
                PointGroupOverlayer groupOverlay = (PointGroupOverlayer) op;
                List<PointF> groupPoints = groupOverlay.getPointFList();
                if (CollectionUtils.isEmpty(groupPoints)) {
                    return false;
                }
                float gtouchRadius = pointTouchRadius;
                // The group's points are passed as a polyline, so the distance is to the segments
                // joining consecutive points, with a fixed 20 px tolerance.
                double gdistance = distanceToPolyline(p, groupOverlay.getPointFList(), mapView.getMapMatrix());
                if (gdistance <= gtouchRadius) {
                    return true;
                }
                break;
            case 1005:

                if (!visibleOverlays.containsKey(op.getId())) {
                    return false;
                }

                TextOverlayer textOverlayer = (TextOverlayer) op;

                // A fresh paint sized like the drawn text is used only to measure the
                // description's width.
                Paint textPaint = PaintFactory.createFillPaint();
                textPaint.setTextSize(
                        PaintFactory.spToPx(mapView.getContext(), textOverlayer.getSize())
                );

                // 获取文本区域的大小
                float textWidth = textPaint.measureText(textOverlayer.getDesc());
                // Box height is the text size in pixels, not the measured font height.
                float textHeight = PaintFactory.spToPx(mapView.getContext(), textOverlayer.getSize());
                // 获取文本的坐标
                PointF textPointF = textOverlayer.getPointF();
                if (textPointF == null) {
                    return false;
                }
                // 转换一下文本的坐标
                float textPoi[] = GeometryUtil.mapPoint(textPointF.x, textPointF.y, mapView.getMapMatrix());
                // 坐标转为文本包围盒
                RectF textRect = new RectF(textPoi[0] - textWidth * textOverlayer.getAnchorX(),
                        textPoi[1] - textHeight * textOverlayer.getAnchorY(),
                        textPoi[0] + textWidth * (1.0f - textOverlayer.getAnchorX()),
                        textPoi[1] + textHeight * (1.0f - textOverlayer.getAnchorY()));

                // The box is placed by the anchor: width 100, height 30, anchorX 0.5 and anchorY 1
                // span x-50..x+50 and y-30..y around the mapped point.
                if (GeometryUtil.contains(p, textRect)) {
                    return true;
                }
                break;
            case 1007:


                if (!visibleOverlays.containsKey(op.getId())) {
                    return false;
                }


                CircleOverlayer circleOverlayer = (CircleOverlayer) op;
                PointF cpointF = circleOverlayer.getPointF();
                if (cpointF == null) {
                    return false;
                }

                float cradius = circleOverlayer.getRadius();
                // Same rule as points: the larger of the circle's radius and 20, measured in
                // screen pixels from the mapped centre.
                float ctouchRadius = cradius > pointTouchRadius
                        ? cradius
                        : pointTouchRadius;
                float[] ccp = GeometryUtil.mapPoint(cpointF.x, cpointF.y, mapView.getMapMatrix());
                PointF cscreenPoint = new PointF(ccp[0], ccp[1]);
                if (GeometryUtil.distance(p, cscreenPoint) <= ctouchRadius) {
                    return true;
                }

                break;
            case 1006:
                float[] polyPoint;
                PolygonOverlayer polygonOverlayer = (PolygonOverlayer) op;
                List<PointF> polygonPointList = polygonOverlayer.getPointFList();
                if (CollectionUtils.isEmpty(polygonPointList)) {
                    return false;
                }

                // 将手势转换到地图世界坐标下，再判断是否在多边形内
                PointF geoPoint = new PointF();
                // Polygons have no touch tolerance: the touch is inverted into map coordinates and
                // must lie inside the vertex list.
                polyPoint = GeometryUtil.invertMapPoint(p.x, p.y, mapView.getMapMatrix());
                geoPoint.x = polyPoint[0];
                geoPoint.y = polyPoint[1];

                if (GeometryUtil.isPointInPolygon(geoPoint, polygonPointList)) {
                    return true;
                }
                break;
            case 1008:
                PointF bpointF = ((BubbleWindow) op).getPointF();
                if (bpointF != null) {
                    // The bubble's x and y offsets are screen pixels, added to its screen position
                    // and converted back to map coordinates, the same way draw places it.
                    PointF sbpointF = mapView.toScreenPoint(bpointF.x, bpointF.y);
                    sbpointF.x += ((BubbleWindow) op).getxOffset();
                    sbpointF.y += ((BubbleWindow) op).getyOffset();
                    PointF wbpointF = mapView.toMapPoint(sbpointF.x, sbpointF.y);

                    // 获取图片
                    Bitmap bitmap = ((BubbleWindow) op).getBitmapDescriptor();
                    if (bitmap == null) {
                        return false;
                    }
                    // 转换一下图片的坐标
                    float bpoi[] = GeometryUtil.mapPoint(wbpointF.x, wbpointF.y, mapView.getMapMatrix());
                    // 获取图片的大小
                    float w = bitmap.getWidth();
                    float h = bitmap.getHeight();
                    // 坐标转为图片包围盒
                    RectF brect = new RectF(bpoi[0] - w * 0.5f,
                            bpoi[1] - h * 0.5f, bpoi[0] + w * 0.5f, bpoi[1] + h * 0.5f);

                    // The box is the bitmap's size centred on the offset point, matching the 0.5,
                    // 0.5 anchor that draw uses.
                    if (GeometryUtil.contains(p, brect)) {
                        return true;
                    }
                }
                break;
            case 1003:
                if (!visibleOverlays.containsKey(op.getId())) {
                    return false;
                }
                BitmapOverlayer bitmapOverayer = (BitmapOverlayer) op;
                // 获取图片
                BitmapInformation bitmapInformation = bitmapOverayer.getIcon();
                // A missing icon info, bitmap or position means the overlay cannot be hit.
                Bitmap bitmap = bitmapInformation != null ?
                        bitmapInformation.getmBitmap() : null;
                // 获取图片的坐标
                PointF bitmapPointF = bitmapOverayer.getPointF();
                // 获得图片锚点
                PointF anchor = bitmapOverayer.getAnchorPoint();
                if (bitmap == null || bitmapPointF == null) {
                    return false;
                }
                // 转换一下图片的坐标
                float point[] = GeometryUtil.mapPoint(bitmapPointF.x, bitmapPointF.y, mapView.getMapMatrix());
                // 获取图片的大小
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // 坐标转为图片包围盒
                RectF rect = new RectF(point[0] - width * anchor.x,
                        point[1] - height * anchor.y, point[0] + width * (1.0f - anchor.x),
                        point[1] + height * (1.0f - anchor.y));

                // The icon box follows the anchor: a 40×40 icon with anchor (0.5, 1) spans
                // x-20..x+20 and y-40..y. When the icon misses, the title box is tried next.
                if (GeometryUtil.contains(p, rect)) {
                    return true;
                } else {
                    // 文字是否命中(排除不显示文字)
                    if (CollectionUtils.isEmpty(bitmapOverayer.getTitle())) {
                        // Without a title only the icon can be hit.
                        return false;
                    }
                    // 获取文本区域的大小
                    Paint p2 = PaintFactory.createFillPaint();
                    p2.setTextSize(PaintFactory.spToPx(mapView.getContext(), bitmapOverayer.getTitleSize()));
                    float width2 = p2.measureText(bitmapOverayer.getTitle());
                    float height2 = PaintFactory.spToPx(mapView.getContext(), bitmapOverayer.getTitleSize());
                    // 获取文本的坐标
                    PointF bPpoint = mapView.toScreenPoint(bitmapPointF.x, bitmapPointF.y);
                    // Raises the title above the icon in screen space by half the bitmap height
                    // (integer division) plus text size × (1 - anchorY): height 40, text size 30
                    // and anchorY 0.5 move it up 20 + 15 = 35 px. draw and updateVisibleOverlays
                    // use the same formula.
                    bPpoint.y = bPpoint.y - bitmapOverayer.getIcon().getmBitmap().getHeight() / 2 - p2.getTextSize() * (1.0f - bitmapOverayer.getAnchorPoint().y);
                    // Converted back to map coordinates and then mapped through the map matrix
                    // like every other box in this method.
                    bPpoint = mapView.toMapPoint(bPpoint.x, bPpoint.y);
                    // 转换一下文本的坐标
                    float bPpoi[] = GeometryUtil.mapPoint(bPpoint.x, bPpoint.y, mapView.getMapMatrix());
                    // 坐标转为文本包围盒
                    RectF rect2 = new RectF(bPpoi[0] - width2 * bitmapOverayer.getAnchorPoint().x,
                            bPpoi[1] - height2 * bitmapOverayer.getAnchorPoint().y, bPpoi[0] + width2 * (1.0f - bitmapOverayer.getAnchorPoint().x),
                            bPpoi[1] + height2 * (1.0f - bitmapOverayer.getAnchorPoint().y));
                    if (GeometryUtil.contains(p, rect2)) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public final void start() {
        // Resets to an empty, enabled state: overlays, visible set, drag state, route and route
        // paint are cleared, and the cluster maps are created anew, dropping thresholds captured
        // at an earlier zoom.
        if (layerMap != null) {
            layerMap.clear();
        }
        if (visibleOverlays != null) {
            visibleOverlays.clear();
        }
        enabled = true;
        // 拖拽相关变量初始化
        dragging = false;
        dragStartX = 0;
        dragStartY = 0;
        dragOverlay = null;
        linePaint = null;
        groupThresholds = new HashMap<>();
        groupPoints = new HashMap<>();
        polylines = null;
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {

        // 处理线的显示
        if (!CollectionUtils.isEmpty(polylines) && linePaint != null) {
            for (int i = 0; i < polylines.size(); i++) {
                List<PointF> polyline = polylines.get(i);
                if (CollectionUtils.isEmpty(polyline)) {
                    continue;
                }
                // 线主体
                CanvasDrawer.drawPolyline(canvas, matrix, linePaint, polyline);

                // Arrows appear only when the route is at least 8 px wide; they are recomputed in
                // screen coordinates every frame.
                float strokeWidth = linePaint.getStrokeWidth();
                // 绘制方向箭头
                if (arrowsEnabled && defaultStrokeWidth <= strokeWidth) {
                    List<List<PointF>> arrows = calculateRouteArrows(polyline, matrix, strokeWidth);
                    if (!CollectionUtils.isEmpty(arrows)) {
                        Paint arrowPaint = PaintFactory.createStrokePaint();
                        // Arrow strokes are a quarter of the route width, e.g. 3 px on a 12 px
                        // route, and white regardless of the route color.
                        arrowPaint.setStrokeWidth(linePaint.getStrokeWidth() / 4);
                        arrowPaint.setColor(Color.WHITE);
                        for (List<PointF> list : arrows) {
                            CanvasDrawer.drawScreenPolyline(canvas, arrowPaint, list);
                        }
                    }
                }
            }
        }

        // 覆盖物为空返回
        if (CollectionUtils.isEmpty(layerMap)) {
            // Stops after the route when no overlay layers are stored.
            return;
        }

        // 初始化画笔结构
        Paint pointPaint = null;
        // Paints are created lazily and shared by all overlays of a kind within this frame, so
        // each case sets every property it relies on before drawing.
        Paint strokePaint = null;
        Paint bitmapPaint = null;
        Paint groupPointPaint = null;
        Paint testPaintCache = null;
        Paint polygonFillPaint = null;
        // 绘制覆盖物
        if (!CollectionUtils.isEmpty(visibleOverlays)) {
            List<Overlayer> checkList = new ArrayList<>();
            // Iterates a copied list of the visible set; its order puts lower layers first, so
            // higher layers are painted on top.
            checkList.addAll(visibleOverlays.values());
            for (Overlayer op : checkList) {
                if (op == null) {
                    continue;
                }
                switch (op.getType()) {
                    case 1001:
                        PointOverlayer pointOverlayer = (PointOverlayer) op;
                        // Each point gets a new fill paint with only its color set.
                        pointPaint = PaintFactory.createFillPaint();
                        pointPaint.setColor(pointOverlayer.getColor());
                        CanvasDrawer.drawPoint(canvas, matrix, pointPaint,
                                pointOverlayer.getPointF(), pointOverlayer.getRadius());
                        break;
                    case 1002:
                        LineOverlayer lineOverlayer = (LineOverlayer) op;
                        if (strokePaint == null) {
                            strokePaint = PaintFactory.createStrokePaint();
                        }
                        // The stroke paint is shared with polygons, so the dash effect is set or
                        // cleared every time; otherwise one dashed overlay would dash the next
                        // solid one.
                        if (lineOverlayer.isDashLine()) {
                            // Dash pattern of 20 px drawn and 5 px gap, starting 1 px into the
                            // pattern.
                            strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                        } else {
                            strokePaint.setPathEffect(null);
                        }
                        strokePaint.setStrokeWidth(lineOverlayer.getWidth());
                        strokePaint.setColor(lineOverlayer.getLineColor());
                        CanvasDrawer.drawPolyline(canvas, matrix, strokePaint, lineOverlayer.getPointFList());

                        break;
                    case 1003:
                        BitmapOverlayer bitmapOverlayer = (BitmapOverlayer) op;
                        if (bitmapPaint == null) {
                            bitmapPaint = PaintFactory.createFillPaint();
                        }
                        if (bitmapOverlayer.getIcon() != null) {
                            CanvasDrawer.drawBitmap(canvas, matrix, bitmapOverlayer.getPointF(),
                                    bitmapOverlayer.getIcon().getmBitmap(), bitmapOverlayer.getAnchorPoint(), bitmapPaint);
                        }
                        // The title shares the text paint, sized from sp to pixels, and is placed
                        // above the icon with the same offset formula the bitmap hit test uses.
                        if (!CollectionUtils.isEmpty(bitmapOverlayer.getTitle())) {
                            if (testPaintCache == null) {
                                testPaintCache = PaintFactory.createFillPaint();
                            }
                            testPaintCache.setColor(bitmapOverlayer.getTitleColor());
                            testPaintCache.setTextSize(PaintFactory.spToPx(mapView.getContext(), bitmapOverlayer.getTitleSize()));
                            // 获取图标坐标，转为地图下坐标
                            PointF point = bitmapOverlayer.getPointF();
                            PointF bPpoint = mapView.toScreenPoint(point.x, point.y);
                            bPpoint.y = bPpoint.y - bitmapOverlayer.getIcon().getmBitmap().getHeight() / 2 - testPaintCache.getTextSize() * (1.0f - bitmapOverlayer.getAnchorPoint().y);
                            bPpoint = mapView.toMapPoint(bPpoint.x, bPpoint.y);

                            CanvasDrawer.drawText(canvas, matrix,
                                    testPaintCache, bitmapOverlayer.getTitle(),
                                    bPpoint.x, bPpoint.y, bitmapOverlayer.getAnchorPoint().x, bitmapOverlayer.getAnchorPoint().y);
                        }
                        break;
                    case 1004:
                        PointGroupOverlayer groupOverlayer = (PointGroupOverlayer) op;
                        if (groupPointPaint == null) {
                            groupPointPaint = PaintFactory.createFillPaint();
                        }
                        // Clusters are rebuilt only in mode 0; in other modes, such as the drag
                        // mode 3, the clusters from the last mode-0 frame are drawn unchanged.
                        if (mapView.getMode() == 0) {
                            if (!groupThresholds.containsKey(groupOverlayer.getId())) {
                                // The threshold is fixed at the zoom of the first draw in mode 0,
                                // and is only reset by start().
                                groupThresholds.put(groupOverlayer.getId(), (int) (groupOverlayer.getFilter() * mapView.getZoom()));
                            }
                            groupPoints.put(groupOverlayer.getId(), null);
                            // The threshold is the value stored for this id, so the same filter ×
                            // zoom product is divided by each new zoom inside updateGroupClusters.
                            updateGroupClusters(groupThresholds.get(groupOverlayer.getId()), groupOverlayer);
                            // restore() is called only after updateGroupClusters has finished
                            // using the overlay's comparison flags.
                            groupOverlayer.restore();
                        }
                        groupPointPaint.setColor(groupOverlayer.getColor());
                        // With no cluster result, including when none of the points is on screen,
                        // every source point is drawn instead.
                        if (CollectionUtils.isEmpty(groupPoints.get(groupOverlayer.getId()))) {
                            CanvasDrawer.drawPoints(canvas, matrix, groupPointPaint,
                                    groupOverlayer.getPointFList(), groupOverlayer.getRadius());
                        } else {
                            CanvasDrawer.drawPoints(canvas, matrix, groupPointPaint,
                                    groupPoints.get(groupOverlayer.getId()), groupOverlayer.getRadius());
                        }
                        break;
                    case 1005:
                        TextOverlayer textOverlayer = (TextOverlayer) op;
                        if (testPaintCache == null) {
                            testPaintCache = PaintFactory.createFillPaint();
                        }
                        testPaintCache.setColor(textOverlayer.getColor());
                        testPaintCache.setTextSize(PaintFactory.spToPx(mapView.getContext(), textOverlayer.getSize()));
                        PointF textPointF = textOverlayer.getPointF();
                        if (textPointF != null) {
                            CanvasDrawer.drawText(canvas, matrix,
                                    testPaintCache, textOverlayer.getDesc(),
                                    textPointF.x, textPointF.y, textOverlayer.getAnchorX(), textOverlayer.getAnchorY());
                        }
                        break;
                    case 1007:
                        CircleOverlayer circleOverlayer = (CircleOverlayer) op;
                        // Each circle builds its own fill and outline paints rather than sharing
                        // the frame's paints.
                        Paint ccp = PaintFactory.createFillPaint();
                        Paint clp = PaintFactory.createStrokePaint();
                        clp.setStrokeWidth(circleOverlayer.getLineWidth());
                        ccp.setColor(circleOverlayer.getColor());
                        clp.setColor(circleOverlayer.getLineColor());
                        PointF cpoint = circleOverlayer.getPointF();
                        float cradius = circleOverlayer.getRadius();
                        // 绘制
                        if (canvas == null || matrix == null || cpoint == null || cradius <= 0) {
                            // continue leaves the switch and moves on to the next overlay; a zero
                            // radius skips drawing, though putOverlay normally turns it into 8.
                            continue;
                        }
                        float[] cpo = GeometryUtil.mapPoint(cpoint.x, cpoint.y, matrix);
                        // The radius is passed to the canvas without going through the matrix; the
                        // fill is painted after the outline at the same radius, covering the
                        // stroke's inner half.
                        canvas.drawCircle(cpo[0], cpo[1], cradius, clp);
                        canvas.drawCircle(cpo[0], cpo[1], cradius, ccp);
                        break;
                    case 1006:
                        PolygonOverlayer polygonOverlayer = (PolygonOverlayer) op;
                        if (strokePaint == null) {
                            strokePaint = PaintFactory.createStrokePaint();
                        }
                        if (polygonFillPaint == null) {
                            polygonFillPaint = PaintFactory.createFillPaint();
                        }
                        if (polygonOverlayer.isDashLine()) {
                            strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                        } else {
                            strokePaint.setPathEffect(null);
                        }
                        strokePaint.setStrokeWidth(polygonOverlayer.getWidth());
                        strokePaint.setColor(polygonOverlayer.getLineColor());
                        polygonFillPaint.setColor(polygonOverlayer.getFillColor());

                        // 绘制多边形
                        CanvasDrawer.drawOutlinedPolygon(canvas, matrix, polygonFillPaint, strokePaint,
                                polygonOverlayer.getPointFList());

                        // 绘制多边形的文字
                        if (testPaintCache == null) {
                            testPaintCache = PaintFactory.createFillPaint();
                        }
                        testPaintCache.setColor(polygonOverlayer.getTextColor());
                        testPaintCache.setTextSize(PaintFactory.spToPx(mapView.getContext(), polygonOverlayer.getTextSize()));
                        PointF polygonTextPointF = polygonOverlayer.getTextPointF();
                        if (polygonTextPointF == null) {
                            // Without an explicit text point the label goes to the polygon's
                            // centroid, centred on it with anchor 0.5, 0.5.
                            polygonTextPointF = GeometryUtil.getCentroid(polygonOverlayer.getPointFList());
                        }
                        if (polygonTextPointF != null) {
                            CanvasDrawer.drawText(canvas, matrix, testPaintCache, polygonOverlayer.getDesc(),
                                    polygonTextPointF.x, polygonTextPointF.y, 0.5f, 0.5f);
                        }
                        break;
                    case 1008:
                        BubbleWindow bubbleWindow = (BubbleWindow) op;
                        if (bitmapPaint == null) {
                            bitmapPaint = PaintFactory.createFillPaint();
                        }
                        PointF bpoint = bubbleWindow.getPointF();
                        if (bpoint != null) {
                            // Same screen-offset round trip as the bubble hit test; the bitmap is
                            // then centred on the result.
                            PointF sbpoint = mapView.toScreenPoint(bpoint.x, bpoint.y);
                            sbpoint.x += bubbleWindow.getxOffset();
                            sbpoint.y += bubbleWindow.getyOffset();
                            bpoint = mapView.toMapPoint(sbpoint.x, sbpoint.y);
                            PointF anchorBubble = new PointF(0.5f, 0.5f);
                            CanvasDrawer.drawBitmap(canvas, matrix, bpoint, bubbleWindow.getBitmapDescriptor(), anchorBubble, bitmapPaint);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 计算路线上的方向箭头（屏幕坐标），每个箭头由三个点组成
     *
     * @param polyline    路线
     * @param matrix      绘图矩阵
     * @param strokeWidth 线宽
     * @return 箭头集合，线宽不大于0或路线为空时返回null
     */
    private static List<List<PointF>> calculateRouteArrows(List<PointF> polyline, Matrix matrix, float strokeWidth) {
        // Builds chevrons (left wing, tip, right wing) in screen pixels, one every arrowSpacing
        // along the route; returns null when the width is not positive or the route is empty.
        if (strokeWidth <= 0 || CollectionUtils.isEmpty(polyline)) {
            return null;
        }
        List<List<PointF>> arrows = new ArrayList<>();
        int count = 0;
        // Distance into the next segment, passed to divideSegment, at which the next arrow is due;
        // it begins at one full spacing.
        float offset = arrowSpacing;
        for (int i = 0; i < polyline.size() - 1; i++) {
            PointF start = polyline.get(i);
            PointF end = polyline.get(i + 1);
            // A segment with a null vertex is skipped and its length is not carried into offset.
            if (start == null || end == null) {
                continue;
            }
            float[] startPoi = GeometryUtil.mapPoint(start.x, start.y, matrix);
            float[] endPoi = GeometryUtil.mapPoint(end.x, end.y, matrix);
            PointF startScreen = new PointF(startPoi[0], startPoi[1]);
            PointF endScreen = new PointF(endPoi[0], endPoi[1]);
            // Screen length of the segment, used only to carry the remaining spacing forward.
            float length = GeometryUtil.distance(startScreen, endScreen);
            List<PointF> centers = GeometryUtil.divideSegment(offset, startScreen, endScreen);
            float dx = endScreen.x - startScreen.x;
            float dy = endScreen.y - startScreen.y;
            // Direction signs pick which side of the tip the wings go, so each arrow points from
            // segment start to end.
            boolean forwardX = dx >= 0;
            boolean forwardY = dy >= 0;
            for (PointF center : centers) {
                if (center == null) {
                    continue;
                }
                float x = center.x;
                float y = center.y;
                if (dx == 0 && dy == 0) {
                    // A zero-length segment has no direction, so it produces no arrows.
                    break;
                }
                float leftX;
                float rightX;
                float rightY;
                float leftY;
                // Vertical segment: wings spread half a width left and right and sit half a width
                // above the tip when moving down the screen, below when moving up; width 12 moving
                // down gives (x-6, y-6) and (x+6, y-6).
                if (dx == 0) {
                    leftX = x - strokeWidth / 2;
                    rightX = x + strokeWidth / 2;
                    leftY = rightY = forwardY ? y - strokeWidth / 2 : y + strokeWidth / 2;
                } else if (dy == 0) {
                    // Horizontal segment: wings sit half a width behind the tip in x and spread
                    // half a width up and down.
                    leftX = rightX = forwardX ? x - strokeWidth / 2 : x + strokeWidth / 2;
                    leftY = y - strokeWidth / 2;
                    rightY = y + strokeWidth / 2;
                } else {
                    // 先按水平方向生成箭头两翼，再绕箭头顶点旋转到线段方向
                    float wingX = forwardX ? x - strokeWidth / 2 : x + strokeWidth / 2;
                    float topY = y - strokeWidth / 2;
                    float bottomY = y + strokeWidth / 2;
                    // atan(dy/dx) lies strictly between -90° and 90°, so it gives only the slope;
                    // the forwardX choice of wing side supplies the direction. dx 10, dy 10
                    // rotates the chevron by 45°.
                    double angle = Math.atan(dy / dx);
                    Matrix rotate = new Matrix();
                    // Android rotates positive degrees clockwise in y-down screen space, matching
                    // the screen dy/dx used for the angle, and pivots here about the tip so it
                    // stays on the line.
                    rotate.postRotate((float) Math.toDegrees(angle), x, y);
                    float[] left = GeometryUtil.mapPoint(wingX, topY, rotate);
                    float[] right = GeometryUtil.mapPoint(wingX, bottomY, rotate);
                    leftX = left[0];
                    leftY = left[1];
                    rightX = right[0];
                    rightY = right[1];
                }
                List<PointF> arrow = new ArrayList<>();
                // Points are stored as left wing, tip, right wing and drawn as one polyline.
                arrow.add(new PointF(leftX, leftY));
                arrow.add(new PointF(x, y));
                arrow.add(new PointF(rightX, rightY));
                arrows.add(arrow);
                count++;
            }
            // 将剩余间距带到下一段线段
            if (count == 0) {
                // Carries the leftover spacing into the next segment. With no arrow, a 50 px
                // segment turns offset 80 into 30; with arrows it is offset + spacing × count -
                // length, e.g. 80 + 160 - 200 = 40 for two arrows on 200 px.
                offset -= length;
            } else {
                offset = offset + arrowSpacing * count - length;
            }
            count = 0;
        }
        return arrows;
    }

    /**
     * 更新地图中需要显示的覆盖物集合，并进行碰撞避让
     */
    public void updateVisibleOverlays() {
        // 将需要显示的覆盖物存在一份map集合中，不进行重复刷新
        if (CollectionUtils.isEmpty(layerMap)) {
            // Rebuilds visibleOverlays from scratch; with no layers the previous visible set is
            // left as it was.
            return;
        }
        List<Overlayer> overlayerList = new ArrayList<>();
        Matrix inverse = new Matrix();
        // Inverting the map matrix turns the screen rectangle into map-coordinate bounds, read by
        // isInViewport as min x, max x, min y, max y.
        mapView.getMapMatrix().invert(inverse);
        float bound[] = GeometryUtil.getMappedRectBounds(0, mapView.getWidth(),
                0, mapView.getHeight(), inverse);
        for (Integer layer : layerMap.keySet()) {
            // Layers arrive highest first, each in insertion order; the reversed loop below
            // therefore starts at the lowest layer and its newest overlay.
            overlayerList.addAll(layerMap.get(layer).values());
        }
        // Entries are added in visiting order, which is the order draw paints them and the reverse
        // of hit-test order.
        visibleOverlays = new LinkedHashMap<>();
        // 遍历要绘制的覆盖物，进行选择和碰撞处理

        Map<Integer, List<RectF>> layerRect = new HashMap<>();

        // 反向遍历，每层单独检测碰撞
        for (int i = overlayerList.size() - 1; i >= 0; --i) {
            Overlayer overlayer = overlayerList.get(i);

            List<RectF> layerRectList = null;
            // Collision boxes are kept per layer, so overlays on different layers never hide each
            // other; within a layer the overlay visited first keeps its place.
            if (layerRect.containsKey(overlayer.getLayer())) {
                layerRectList = layerRect.get(overlayer.getLayer());
            } else {
                layerRectList = new ArrayList<>();
                layerRect.put(overlayer.getLayer(), layerRectList);
            }
            switch (overlayer.getType()) {
                case 1001:
                    PointOverlayer pointOverlayer = (PointOverlayer) overlayer;
                    PointF pointF = pointOverlayer.getPointF();
                    // Points without a position or outside the screen bounds are dropped.
                    if (pointF == null || !isInViewport(pointF, bound)) {
                        continue;
                    }
                    // 判断该点是否应该被绘制
                    boolean hideOverlay = false;
                    // Collision hiding is off at maximum zoom, so every on-screen overlay shows
                    // there.
                    if (collisionAvoidance && mapView.getZoom() != mapView.getMaxZoom()) {
                        float[] location = GeometryUtil.mapPoint(pointF.x, pointF.y, mapView.getMapMatrix());
                        // The box half-size is half the radius plus 20 px padding: radius 8 gives
                        // a box reaching 24 px each way from the point.
                        hideOverlay = reserveBox(location[0], location[1], pointOverlayer.getRadius() / 2
                                , pointOverlayer.getRadius() / 2, layerRectList);
                        if (!hideOverlay) {
                            visibleOverlays.put(pointOverlayer.getId(), pointOverlayer);
                        }
                    } else {
                        visibleOverlays.put(pointOverlayer.getId(), pointOverlayer);
                    }
                    break;
                case 1004:
                    // 这个类型交给地图中动态绘制
                    visibleOverlays.put(overlayer.getId(), overlayer);
                    break;
                case 1002:
                    // 这个类型交给地图中动态绘制
                    visibleOverlays.put(overlayer.getId(), overlayer);
                    break;
                case 1003:
                    BitmapOverlayer bitmapOverlayer = (BitmapOverlayer) overlayer;
                    // 获取图片
                    BitmapInformation bitmapInformation = bitmapOverlayer.getIcon();
                    Bitmap bitmap = bitmapInformation != null ?
                            bitmapInformation.getmBitmap() : null;
                    // 获取图片的坐标
                    PointF bitmapPointF = bitmapOverlayer.getPointF();
                    // Bitmaps need an icon bitmap and a position inside the screen bounds to be
                    // considered.
                    if (bitmap == null || bitmapPointF == null || !isInViewport(bitmapPointF, bound)) {
                        continue;
                    }
                    // 判断该点是否应该被绘制
                    if (collisionAvoidance && mapView.getZoom() != mapView.getMaxZoom()) {
                        float[] location = GeometryUtil.mapPoint(bitmapPointF.x, bitmapPointF.y, mapView.getMapMatrix());

                        // 获取图片的大小
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // 标题不为空时同时进行图片和标题的避让，反之只进行图片避让
                        boolean hide = false;
                        if (!CollectionUtils.isEmpty(bitmapOverlayer.getTitle())) {
                            // 获取文本区域的大小
                            Paint p = PaintFactory.createFillPaint();
                            p.setTextSize(PaintFactory.spToPx(mapView.getContext(), bitmapOverlayer.getTitleSize()));
                            float textwidth = p.measureText(bitmapOverlayer.getTitle());
                            int textheight = PaintFactory.spToPx(mapView.getContext(), bitmapOverlayer.getTitleSize());
                            // 获取图标坐标，转为地图下坐标
                            PointF point = bitmapOverlayer.getPointF();
                            PointF bPpoint = mapView.toScreenPoint(point.x, point.y);
                            bPpoint.y = bPpoint.y - bitmapOverlayer.getIcon().getmBitmap().getHeight() / 2 - p.getTextSize() * (1.0f - bitmapOverlayer.getAnchorPoint().y);
                            bPpoint = mapView.toMapPoint(bPpoint.x, bPpoint.y);
                            float textLocation[] = GeometryUtil.mapPoint(bPpoint.x, bPpoint.y, mapView.getMapMatrix());
                            // Icon boxes are padded only horizontally; the title box is tested
                            // only when the icon box is free, and the overlay shows only if
                            // neither collides.
                            hide = reserveAnchoredBox(location[0], location[1], width / 2, height / 2, layerRectList);
                            if (!hide) {
                                hide = reserveAnchoredBox(textLocation[0], textLocation[1], textwidth / 2, textheight / 2, layerRectList);
                            }
                        } else {
                            hide = reserveAnchoredBox(location[0], location[1], width / 2, height / 2, layerRectList);
                        }
                        if (!hide) {
                            visibleOverlays.put(bitmapOverlayer.getId(), bitmapOverlayer);
                        }
                    } else {
                        visibleOverlays.put(bitmapOverlayer.getId(), bitmapOverlayer);
                    }
                    break;
                case 1005:
                    TextOverlayer textOverlayer = (TextOverlayer) overlayer;

                    Paint textPaint = PaintFactory.createFillPaint();
                    textPaint.setTextSize(
                            PaintFactory.spToPx(mapView.getContext(), textOverlayer.getSize())
                    );
                    PointF textPointF = textOverlayer.getPointF();
                    if (textPointF == null || !isInViewport(textPointF, bound)) {
                        continue;
                    }
                    // 判断该点是否应该被绘制
                    boolean hideText = false;
                    if (collisionAvoidance && !(mapView.getZoom() == mapView.getMaxZoom())) {
                        float[] location = GeometryUtil.mapPoint(textPointF.x, textPointF.y, mapView.getMapMatrix());

                        // 获取文本区域的大小
                        float textwidth = textPaint.measureText(textOverlayer.getDesc());
                        int textheight = PaintFactory.spToPx(mapView.getContext(), textOverlayer.getSize());
                        // Texts use the measured width and the text size as the box, padded by 20
                        // px on every side.
                        hideText = reserveBox(location[0], location[1], textwidth / 2,
                                textheight / 2, layerRectList);
                        if (!hideText) {
                            visibleOverlays.put(textOverlayer.getId(), textOverlayer);
                        }
                    } else {
                        visibleOverlays.put(textOverlayer.getId(), textOverlayer);
                    }
                    break;
                case 1007:
                    CircleOverlayer circleOverlayer = (CircleOverlayer) overlayer;
                    PointF circlePointF = circleOverlayer.getPointF();
                    if (circlePointF == null || !isInViewport(circlePointF, bound)) {
                        continue;
                    }
                    // 判断该点是否应该被绘制
                    boolean hideCircle = false;
                    if (collisionAvoidance && mapView.getZoom() != mapView.getMaxZoom()) {
                        float[] location = GeometryUtil.mapPoint(circlePointF.x, circlePointF.y, mapView.getMapMatrix());
                        // Circles use half the radius as the box half-size, like points.
                        hideCircle = reserveBox(location[0], location[1], circleOverlayer.getRadius() / 2
                                , circleOverlayer.getRadius() / 2, layerRectList);
                        if (!hideCircle) {
                            visibleOverlays.put(circleOverlayer.getId(), circleOverlayer);
                        }
                    } else {
                        visibleOverlays.put(circleOverlayer.getId(), circleOverlayer);
                    }
                    break;
                default:
                    // Any other type, including polygons and bubble windows, is kept without
                    // culling or collision.
                    visibleOverlays.put(overlayer.getId(), overlayer);
                    break;
            }
        }
    }

    /**
     * 判断覆盖物的中心点是否在视口范围内
     *
     * @param bound 地图范围
     */
    private static boolean isInViewport(PointF point, float[] bound) {
        // A bounds array shorter than four values counts as off screen.
        if (point == null || bound.length < 4) {
            return false;
        }
        // Edges are inclusive: a point exactly on the screen edge is kept.
        if (point.x < bound[0] ||
                point.x > bound[1] ||
                point.y < bound[2] ||
                point.y > bound[3]) {
            return false;
        }
        return true;
    }

    /**
     * 判断碰撞，没有碰撞时将该位置存入集合中
     *
     * @param x       坐标x
     * @param y       坐标y
     * @param width   半宽
     * @param height  半高
     * @param rectSet 检测的包围盒的集合
     * @return true 发生碰撞; false 没有发生碰撞
     */
    private static boolean reserveBox(float x, float y, float width, float height,
                                      List<RectF> rectSet) {

        // Pads the box by 20 px on all sides: two radius-8 points need centres at least 48 px
        // apart on one axis to both show.
        RectF rect = new RectF(x - width - pointTouchRadius, y - height - pointTouchRadius
                , x + width + pointTouchRadius, y + height + pointTouchRadius);
        for (RectF r : rectSet) {
            // RectF.intersects needs a positive overlap, so boxes that only share an edge do not
            // collide.
            if (RectF.intersects(r, rect)) {
                return true;
            }
        }
        // 将自己的位置添加回原先的包围盒集合中
        rectSet.add(rect);
        // Only a box that fit is reserved, so a hidden overlay does not push later ones away.
        return false;
    }


    /**
     * 判断碰撞，没有碰撞时将该位置存入集合中，包围盒只在横向扩展间距，主要适用于图标
     *
     * @param x       坐标x
     * @param y       坐标y
     * @param width   半宽
     * @param height  半高
     * @param rectSet 检测的包围盒的集合
     * @return true 发生碰撞; false 没有发生碰撞
     */
    private static boolean reserveAnchoredBox(float x, float y, float width, float height,
                                              List<RectF> rectSet) {

        // Same as reserveBox but padded only along x, so icons may sit closer together vertically.
        RectF rect = new RectF(x - width - pointTouchRadius, y - height
                , x + width + pointTouchRadius, y + height);
        for (RectF r : rectSet) {
            if (RectF.intersects(r, rect)) {
                return true;
            }
        }
        // 将自己的位置添加回原先的包围盒集合中
        rectSet.add(rect);
        return false;
    }


    // 记录生成的点的数量
    private Map<String, Integer> groupThresholds = null;
    // 点集合，从点击点的数量转为点集合
    private Map<String, List<PointF>> groupPoints = null;

    /**
     * 动态调整点集合信息
     *
     * @param filtermin 最小距离
     */
    private void updateGroupClusters(int filtermin, PointGroupOverlayer groupOverlayer) {

        // Clusters the group's on-screen points greedily: each point not yet absorbed is kept and
        // absorbs later points within distance on both axes. The result is stored in groupPoints
        // under the overlay id.
        List<PointF> sourcePoint = groupOverlayer.getPointFList();
        // Absorption flags held by the overlay; draw calls restore() on the overlay after this
        // method returns.
        boolean[] compares = groupOverlayer.getComparisons();
        float zoom = mapView.getZoom();
        // filtermin is filter × zoom, captured once in groupThresholds, and is divided by the current
        // zoom. For example, filter 10 at zoom 2 gives 20; later at zoom 4 the threshold is 5 map
        // units, so points merge less when zoomed in.
        float distance = filtermin / zoom;

        List<PointF> nresult = new ArrayList<>();

        // 只处理屏幕中可见的点
        // 屏幕范围,转世界坐标系中
        Matrix inverse = new Matrix();
        // Only points inside the screen bounds, in map coordinates, take part in clustering.
        mapView.getMapMatrix().invert(inverse);
        float bound[] = GeometryUtil.getMappedRectBounds(0, mapView.getWidth(),
                0, mapView.getHeight(), inverse);
        List<PointF> nsourcePoint = new ArrayList<>();
        for (int i = 0; i < sourcePoint.size(); i++) {
            PointF p = sourcePoint.get(i);
            if (p.x < bound[0] || p.x > bound[1] || p.y < bound[2] || p.y > bound[3]) {
                continue;
            }
            nsourcePoint.add(p);
        }
        sourcePoint = nsourcePoint;

        // A zero threshold, from filter 0 or a product truncated to 0 such as 0.3 × 2, keeps every
        // on-screen point without merging.
        if (filtermin == 0) {
            groupPoints.put(groupOverlayer.getId(), sourcePoint);
            return;
        }


        for (int i = 0; i < sourcePoint.size(); i++) {
            PointF curr = sourcePoint.get(i);
            // Points already absorbed are neither kept nor used as centres.
            if (compares[i]) {
                continue;
            }
            PointF center = curr;
            // Centres are not averaged: the first point of each cluster stands for the whole
            // cluster.
            nresult.add(center);
            for (int j = i + 1; j < sourcePoint.size(); j++) {
                PointF currSearch = sourcePoint.get(j);
                if (compares[j]) {
                    continue;
                }
                double dispoutX = Math.abs(currSearch.x - center.x);
                // Merging uses a square of side 2 × distance around the centre; the break ends the
                // scan at the first point whose x difference reaches distance, which relies on the
                // list being ordered by ascending x.
                if (dispoutX < distance) {
                    double dispoutY = Math.abs(currSearch.y - center.y);
                    if (dispoutY < distance) {
                        compares[j] = true;
                    }
                } else {
                    // 如果x坐标距离都不在预定范围内
                    // 那么就不需要继续判定了，毕竟x距离是排好序的
                    break;
                }
            }
        }

        // Off-screen points are absent from the result, so they are not drawn while a cluster list
        // exists.
        groupPoints.put(groupOverlayer.getId(), nresult);

    }

    /**
     * 计算点击点到线的最短距离
     *
     * @param point   点
     * @param polyline 线
     */
    private static float distanceToPolyline(PointF point, List<PointF> polyline, Matrix matrix) {
        // Returns the smallest screen-pixel distance from the point to any segment of the mapped
        // polyline; invalid input returns a large sentinel that no touch radius reaches.
        if (point == null || CollectionUtils.isEmpty(polyline) || matrix == null) {
            return 1.7014117E38F;
        }
        int len = polyline.size();
        // A single vertex gives the plain distance to that point.
        if (len == 1) {
            float p0[] = GeometryUtil.mapPoint(polyline.get(0).x, polyline.get(0).y, matrix);
            return GeometryUtil.distance(point.x, point.y, p0[0], p0[1]);
        }
        float minDistance = 1.7014117E38F;
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < len; ++i) {
            PointF p0 = polyline.get(i);
            float p0m[] = GeometryUtil.mapPoint(p0.x, p0.y, matrix);
            float currX = p0m[0];
            float currY = p0m[1];
            // 初始第一个点
            if (i == 0) {
                // The first vertex only seeds the segment start.
                lastX = currX;
                lastY = currY;
                continue;
            }
            // 计算点到当前线段的距离，取小值
            float distance = 0;
            // 计算start-end
            float dot1 = (point.x - lastX) * (currX - lastX) + (point.y - lastY) * (currY - lastY);
            // dot1 is the point's projection onto the segment scaled by its length; zero or less
            // means the start vertex is nearest. A zero-length segment gives dot1 0, so the
            // division below never sees t equal to 0.
            if (dot1 <= 0) {
                distance = (float) Math.sqrt((point.x - lastX) * (point.x - lastX) + (point.y - lastY) * (point.y - lastY));
            } else {
                float t = (currX - lastX) * (currX - lastX) + (currY - lastY) * (currY - lastY);
                float np = 0;
                float nq = 0;
                // A projection at or past the squared length clamps to the end vertex.
                if (dot1 >= t) {
                    np = currX;
                    nq = currY;
                } else {
                    // 得到垂足
                    float r = dot1 / t;
                    // Foot of the perpendicular: segment (0,0)-(10,0) and point (4,3) give dot1
                    // 40, t 100, r 0.4, foot (4,0) and distance 3.
                    np = lastX + (currX - lastX) * r;
                    nq = lastY + (currY - lastY) * r;
                }
                distance = (float) Math.sqrt((point.x - np) * (point.x - np) + (point.y - nq) * (point.y - nq));

            }
            if (distance < minDistance) {
                minDistance = distance;
            }
            lastX = currX;
            lastY = currY;
        }
        return minDistance;
    }
}
