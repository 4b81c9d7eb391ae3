/*
 * Draws store outlines as filled polygons on a 2D canvas, highlights selected stores and reports
 * taps on them. setData loads the store list and two style groups, one for single stores and one
 * for group (schema) stores. On each draw, updateVisibleStores rebuilds the visible and group
 * lists from the current zoom and screen bounds and hands them, with the selected list, to the map
 * view. draw then fills each store with a style resolved by id, then type, then default. onTap and
 * the select methods mark stores through setLight and keep them in selectedStores; start clears
 * the styles that setData sets, so setData must follow start for anything to draw.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyleGroup;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.enums.LineType;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.POIClickListener;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：POI高亮覆盖物图层
 */
public final class StoreHighlightOverlay extends BaseOverlay {

    /**
     * Minimum on-screen area, the store area times zoom squared, for a store to be shown when
     * filtering is on: at zoom 10 a store of area 20 gives 2000 and passes, at zoom 8 it gives
     * 1280 and is skipped.
     */
    private final float areaThreshold = 1500.0f; //判断面积是否为大POI的临界值
    private final float labelSize = 30.0f;

    private MapMainView mapView;

    private boolean selectable; //是否可点击
    /**
     * Read by updateVisibleStores: true filters stores by screen bounds and on-screen area, false
     * shows every non-group store and no group stores. It is separate from the inherited visible
     * flag set in the constructor.
     */
    private boolean visible2 = true;
    private POIClickListener poiClickListener;

    private List<GraphStore> stores;  //所有POI
    /**
     * Rebuilt on every draw; hitTest checks it before visibleStores.
     */
    private List<GraphStore> groupStores;  //显示的群组POI向量(子面)
    private List<GraphStore> visibleStores;  //显示的单个POI向量
    /**
     * Filled by highlight and emptied by clearHighlights; it is passed to the map view with the
     * two visible lists, and start sets it to null.
     */
    private List<GraphStore> selectedStores;  //要高亮显示的POI向量
    private List<Object> pendingItems;
    private List<Object> pendingLabels;
    private ObjectStyle groupDefaultStyle;
    private Map<String, ObjectStyle> groupStylesByType;
    private Map<Integer, ObjectStyle> groupStylesById;
    private ObjectStyle storeDefaultStyle;
    private Map<String, ObjectStyle> storeStylesByType;
    private Map<Integer, ObjectStyle> storeStylesById;
    private PoiNameGraph highlightDefaultStyle;
    private Map<String, PoiNameGraph> highlightStylesByType;
    private Map<Integer, PoiNameGraph> highlightStylesById;
    private PoiNameGraph highlightStyle;
    private Map<String, PoiNameGraph> highlightStylesByName;
    private Map<Integer, PoiNameGraph> highlightStylesByKey;

    public StoreHighlightOverlay(MapMainView mapView) {
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.Store;
    }

    /**
     * 设置POI数据
     */
    public void setData(GraphStoreLayer layer) {
        // A null layer leaves the current stores and styles unchanged.
        if (layer == null) {
            return;
        }

        stores = layer.getStores();

        MapOverlay info = layer.getInfo();

        //设置大群组样式
        ObjectStyleGroup groupStyle = info.getSecondShape();
        // Group stores take their styles from the layer's second shape group and single stores
        // from the first; draw needs groupDefaultStyle and storeDefaultStyle to be non-null to
        // draw either kind.
        groupDefaultStyle = groupStyle.getDefaultStyle();
        groupStylesByType = groupStyle.getTypeStyles();
        groupStylesById = groupStyle.getIdStyles();

        ObjectStyleGroup storeShape = info.getShape();
        storeDefaultStyle = storeShape.getDefaultStyle();
        storeStylesByType = storeShape.getTypeStyles();
        storeStylesById = storeShape.getIdStyles();
    }

    /**
     * 是否按屏幕范围和面积过滤显示的POI
     */
    public boolean getVisible(){
        return visible2;
    }

    /**
     * 设置是否按屏幕范围和面积过滤显示的POI
     */
    public void setVisible(boolean visible) {
        this.visible2 = visible;
    }

    /**
     * 是否可以点击地图的POI
     */
    public boolean getSelectable(){
        return selectable;
    }

    /**
     * 设置地图的POI是否可点击
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 设置POI点击事件
     */
    public void setPoiClickListener(POIClickListener poiClickListener){
        this.poiClickListener = poiClickListener;
    }

    /**
     * 根据Id选择高亮POI
     */
    public void selectById(int id) {
        // An id of 0 is ignored, as is a call before any stores are loaded; both leave the current
        // highlight in place.
        if (id == 0 || CollectionUtils.isEmpty(stores)) {
            return;
        }

        // Selection replaces rather than adds, so earlier highlights are cleared first.
        clearHighlights();

        GraphStore store = findStoreById(id);
        if (store != null) {
            highlight(store);
        }

        // Refreshes even when no store has the id, so a missing id still repaints with the old
        // highlight removed.
        mapView.refresh();
    }

    /**
     * 根据Id数组选择多个记录
     */
    public void selectByIds(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(stores)) {
            return;
        }

        clearHighlights();

        // Ids without a matching store are skipped; a repeated id adds the same store to
        // selectedStores again.
        for (Integer poiId : ids) {
            GraphStore store = findStoreById(poiId);
            if(store != null) {
                highlight(store);
            }
        }

        mapView.refresh();
    }

    /**
     * 清除所有高亮POI
     */
    public void clearSelection() {
        clearHighlights();
        mapView.refresh();
    }

    /**
     * 获得所有POI
     */
    public List<POI> getPois() {
        // Returns a new POI for each loaded store, or an empty list when none are loaded.
        List<POI> results = new ArrayList<>();

        if(!CollectionUtils.isEmpty(stores)) {
            for (GraphStore store : stores) {
                POI poi = new POI(store);
                results.add(poi);
            }
        }

        return results;
    }

    /**
     * Sets the store's light flag, which drawStore reads to choose the highlight color, and
     * records the store so clearHighlights can reset it.
     */
    private void highlight(GraphStore store){
        if(selectedStores == null){
            selectedStores = new ArrayList<>();
        }
        store.setLight(true);
        selectedStores.add(store);
    }

    /**
     * Linear search returning the first store with the id, or null.
     */
    private GraphStore findStoreById(int id) {
        if(stores == null) return null;

        for (GraphStore store : stores) {
            if (id == store.getId()) {
                return store;
            }
        }

        return null;
    }

    /**
     * Resets the light flag of every recorded store before emptying the list, so drawStore stops
     * using the highlight color for them.
     */
    private void clearHighlights() {
        if(!CollectionUtils.isEmpty(selectedStores)) {
            for (GraphStore store : selectedStores) {
                store.setLight(false);
            }
            selectedStores.clear();
        }
    }

    @Override
    public void start() {
        // Clears the light flag on every store, not just the selected ones, then drops all cached
        // lists and styles; the store list itself is kept.
        if(!CollectionUtils.isEmpty(stores)) {
            for (GraphStore store : stores) {
                store.setLight(false);
            }
        }

        visibleStores = null;
        clearHighlights();
        selectedStores = null;
        pendingItems = null;
        pendingLabels = null;
        groupDefaultStyle = null;
        groupStylesByType = null;
        groupStylesById = null;
        storeDefaultStyle = null;
        storeStylesByType = null;
        storeStylesById = null;
        highlightDefaultStyle = null;
        highlightStylesByType = null;
        highlightStylesById = null;
        highlightStyle = null;
        highlightStylesByName = null;
        highlightStylesByKey = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {
        // Only the highlights are cleared; stores and styles stay loaded.
        clearHighlights();
    }

    @Override
    public boolean onTap(MotionEvent event) {
        // Taps are ignored unless selectable is set and a draw has already produced visible
        // stores, since visibleStores is only built in updateVisibleStores.
        if(!selectable) return false;

        if (CollectionUtils.isEmpty(visibleStores)) return false;

        // Converts the touch point from screen pixels to map coordinates with the inverse of the
        // map matrix, the space the store polygons use.
        float[] mapPointF = GeometryUtils.inverseMapPoint(event.getX(), event.getY(), mapView.getMapMatrix());
        float x = mapPointF[0];
        float y = mapPointF[1];

        GraphStore store = null;

        if(!CollectionUtils.isEmpty(groupStores)){
            //优先判断是否点击的是子面
            store = hitTest(x, y);
        }

        if(!CollectionUtils.isEmpty(visibleStores)) {
            //再判断是否点击的是单个面
            store = hitTest(x, y);
        }

        // A tap on no store clears the selection and returns false; a hit replaces the selection
        // with that one store.
        if (store == null) {
            clearSelection();
        } else {
            if (store != null) {
                clearHighlights();
                highlight(store);
            }

            mapView.refresh();

            // Returns true only when a listener got the click; a hit without a listener still
            // highlights and repaints but returns false.
            if(poiClickListener != null){
                POI poi = new POI(store);
                poiClickListener.onPOIClick(poi);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public void onDragMove(MotionEvent event) {

    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {
        // Both lists are reset every frame, so taps and labels use the result of the latest draw.
        visibleStores = null;
        groupStores = null;

        if(!CollectionUtils.isEmpty(stores)) {
            updateVisibleStores();
        }

        // Single stores are drawn first and group stores after, so group fills paint over any
        // single store they overlap.
        if (!CollectionUtils.isEmpty(visibleStores) && storeDefaultStyle != null) {
            Paint fillPaint = PaintHelper.createFillPaint();
            Paint strokePaint = PaintHelper.createStrokePaint();

            // The two paints are shared across stores; drawStore sets color, alpha, width and path
            // effect on each call, so no setting carries over from the previous store.
            for (GraphStore store : visibleStores) {
                ObjectStyle idStyle = null;
                // Style lookup order is the id map, then the type map, then the default;
                // resolveStyle fills unset fields of the more specific style from the less
                // specific ones.
                if (!CollectionUtils.isEmpty(storeStylesById) && storeStylesById.containsKey(store.getId())) {
                    idStyle = storeStylesById.get(store.getId());
                }

                ObjectStyle typeStyle = null;
                if (!CollectionUtils.isEmpty(storeStylesByType) && storeStylesByType.containsKey(store.getsType())) {
                    typeStyle = storeStylesByType.get(store.getsType());
                }

                ObjectStyle style = resolveStyle(idStyle, typeStyle, storeDefaultStyle);

                drawStore(canvas, matrix, store.getPointList(), fillPaint, strokePaint, style, store.isLight());
            }
        }

        if (!CollectionUtils.isEmpty(groupStores) && groupDefaultStyle != null) {
            Paint fillPaint = PaintHelper.createFillPaint();
            Paint strokePaint = PaintHelper.createStrokePaint();

            for (GraphStore store : groupStores) {
                ObjectStyle idStyle = null;
                if (!CollectionUtils.isEmpty(groupStylesById) && groupStylesById.containsKey(store.getId())) {
                    idStyle = groupStylesById.get(store.getId());
                }

                ObjectStyle typeStyle = null;
                if (!CollectionUtils.isEmpty(groupStylesByType) && groupStylesByType.containsKey(store.getsType())) {
                    typeStyle = groupStylesByType.get(store.getsType());
                }

                ObjectStyle style = resolveStyle(idStyle, typeStyle, groupDefaultStyle);

                drawStore(canvas, matrix, store.getPointList(), fillPaint, strokePaint, style, store.isLight());
            }
        }

    }

    /**
     * Returns the id style if present, else the type style, else the default. Unset fields of the
     * chosen style are filled in place from the type style and then the default, so the object
     * held in the style map is itself changed. A store with both id and type styles ends with the
     * id style's set fields, then the type style's, then the default's.
     */
    private static ObjectStyle resolveStyle(ObjectStyle idStyle, ObjectStyle typeStyle, ObjectStyle defaultStyle) {
        ObjectStyle result;

        if (idStyle != null) {
            result = idStyle;
            if (typeStyle != null) {
                mergeStyle(result, typeStyle);
            }
            mergeStyle(result, defaultStyle);
        } else if (typeStyle != null) {
            result = typeStyle;
            mergeStyle(result, defaultStyle);
        } else {
            result = defaultStyle;
        }

        return result;
    }

    private static void mergeStyle(ObjectStyle target, ObjectStyle source) {
        // Integer.MAX_VALUE marks an unset color or alpha and null marks an unset line type; only
        // such fields are copied from source.
        if (target.getAlpha() == Integer.MAX_VALUE) {
            target.setAlpha(source.getAlpha());
        }
        if (target.getFillColor() == Integer.MAX_VALUE) {
            target.setFillColor(source.getFillColor());
        }
        if (target.getHighlightColor() == Integer.MAX_VALUE) {
            target.setHighlightColor(source.getHighlightColor());
        }
        if (target.getLineColor() == Integer.MAX_VALUE) {
            target.setLineColor(source.getLineColor());
        }
        if (target.getLineType() == null) {
            target.setLineType(source.getLineType());
        }
        // A width equal to this large constant counts as unset and is taken from source.
        if (target.getLineWidth() == 2.1474836E09F) {
            target.setLineWidth(source.getLineWidth());
        }
    }

    /**
     * A null style falls back to a new ObjectStyle with its constructor defaults.
     */
    private static void drawStore(Canvas canvas, Matrix matrix, List<PointF> vertices, Paint fillPaint, Paint strokePaint, ObjectStyle style, boolean isLight) {
        if (style == null) {
            style = new ObjectStyle();
        }

        if (isLight) {
            fillPaint.setColor(style.getHighlightColor());
        } else {
            fillPaint.setColor(style.getFillColor());
        }
        // Alpha is applied after the color because Paint.setColor also sets alpha from the color;
        // reversing the order would discard the style's alpha.
        fillPaint.setAlpha(style.getAlpha());

        // LineType.None passes no stroke paint, so only the fill is drawn.
        if (style.getLineType() == LineType.None) {
            CanvasDrawer.drawOutlinedPolygon(canvas, matrix, fillPaint, null, vertices);
        } else {
            strokePaint.setColor(style.getLineColor());
            strokePaint.setStrokeWidth(style.getLineWidth());
            if (style.getLineType() == LineType.DashLine) {
                // Dashes of 20 units with 5-unit gaps, starting 1 unit into the pattern; other
                // line types clear the effect because the stroke paint is reused.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{20.0f, 5.0f}, 1.0f));
            } else {
                strokePaint.setPathEffect(null);
            }

            CanvasDrawer.drawOutlinedPolygon(canvas, matrix, fillPaint, strokePaint, vertices);
        }
    }

    /**
     * 过滤显示可见的POI
     */
    public void updateVisibleStores() {
        // With no map view or no stores it returns without building the lists, so after draw has
        // reset them they stay null.
        if (mapView == null || CollectionUtils.isEmpty(stores)) return;

        // Maps the view's pixel rectangle back into map coordinates with the inverted map matrix,
        // giving the visible map bounds that store bounding boxes are tested against.
        Matrix m = new Matrix();
        mapView.getMapMatrix().invert(m);
        float[] bounds = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), m);

        visibleStores = new ArrayList<>();
        groupStores = new ArrayList<>();

        float zoomSquared = mapView.getZoom() * mapView.getZoom();

        for (GraphStore store : stores) {
            boolean flag = false;
            if (visible2) {
                // At maximum zoom every store passes the size test; otherwise its area times zoom
                // squared must exceed areaThreshold. A store that passes is kept unless its
                // bounding box lies fully past one edge of the screen bounds.
                if (mapView.getZoom() == mapView.getMaxZoom() || store.getArea() * zoomSquared > areaThreshold) {
                    flag = store == null ?
                            false : (store.getRight() < bounds[0]) ? //判断是否在屏幕范围内
                            false : (store.getLeft() > bounds[1]) ?
                            false : (store.getBottom() < bounds[2]) ?
                            false : (store.getTop() > bounds[3]) ?
                            false : true;
                }
            }

            if (flag) {
                // Non-group stores go to visibleStores; group stores go to groupStores and may be
                // taken out again below.
                if(!store.isSchema()){
                    visibleStores.add(store);
                }else{
                    groupStores.add(store);
                    if(!CollectionUtils.isEmpty(store.getStoreList())){
                        //子面中的单个POI在屏幕上足够大时，不显示子面
                        GraphStore maxGraphStore = new GraphStore();
                        // Picks a reference child area: start from the first child's area, then
                        // take any later child whose area exceeds 80% of the first's and is
                        // smaller than the current pick. For children of 30, 28 and 40, 28 exceeds
                        // 24 and is under 30, so 28 is kept; 40 is not under 28.
                        float area = store.getStoreList().get(0).getArea();
                        maxGraphStore.setArea(area);
                        for (int i = 1; i < store.getStoreList().size(); i++) {
                            if(store.getStoreList().get(i).getArea() > area * 0.8){
                                float minArea = store.getStoreList().get(i).getArea();
                                if(minArea < maxGraphStore.getArea()){
                                    maxGraphStore = store.getStoreList().get(i);
                                }
                            }
                        }

                        // If that child is large on screen and the zoom is above 7, the group
                        // outline is dropped; with area 28 at zoom 8, 28 × 64 = 1792 exceeds 1500.
                        if(maxGraphStore.getArea() * zoomSquared > areaThreshold && mapView.getZoom() > 7){
                            groupStores.remove(store);
                        }
                    }
                }
            } else {
                // With filtering off, every non-group store is shown regardless of bounds or size,
                // and group stores are left out.
                if (!visible2) {
                    if(!store.isSchema()){
                        visibleStores.add(store);
                    }
                }
            }
        }

        // Hands the selected, group and visible lists to the map view for its text overlay;
        // selectedStores may still be null here.
        mapView.setStoreTextOverlayData(selectedStores, groupStores, visibleStores);
    }

    /**
     * Returns the smallest-area group store containing the point, or else the smallest-area
     * visible store containing it, or null. Taking the smallest area picks the innermost of nested
     * shapes: a tap inside a store of area 50 lying within one of area 400 returns the one of area
     * 50.
     */
    private GraphStore hitTest(float x, float y){
        PointF point = new PointF(x, y);
        List<GraphStore> list = new ArrayList<>();

        synchronized (groupStores){
            for (GraphStore store : groupStores) {
                if (GeometryUtils.isPointInPolygon(point, store.getPointList())) {
                    list.add(store);
                }
            }

            if (!CollectionUtils.isEmpty(list)) {
                GraphStore minGraphStore = list.get(0);
                for (GraphStore store : list) {
                    if (store.getArea() < minGraphStore.getArea()) {
                        minGraphStore = store;
                    }
                }

                return minGraphStore;
            }
        }

        // The group pass returns as soon as it has a hit, so list is still empty when this pass
        // starts.
        synchronized (visibleStores){
            for (GraphStore store : visibleStores) {
                if (GeometryUtils.isPointInPolygon(point, store.getPointList())) {
                    list.add(store);
                }
            }

            if (!CollectionUtils.isEmpty(list)) {
                GraphStore minGraphStore = list.get(0);
                for (GraphStore store : list) {
                    if (store.getArea() < minGraphStore.getArea()) {
                        minGraphStore = store;
                    }
                }

                return minGraphStore;
            }
        }

        return null;
    }
}
