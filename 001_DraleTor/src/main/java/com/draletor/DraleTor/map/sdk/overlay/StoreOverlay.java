/*
 * Keeps the store and region shapes of one map layer and draws them with OpenGL ES 3, handles
 * highlight selection, and turns taps into POI click messages. loadData keeps the layer's shapes
 * and two style groups: regions (schema shapes) use the secondary group and ordinary stores use
 * the primary one. start clears all state and creates the buffer map, so it must run before
 * loadData; calling it afterwards throws away the loaded stores. Each frame, drawStores culls the
 * shapes into visibleStores and schemaStores, caches their GPU buffers in storeBuffers, passes the
 * lists to the renderer and draws each shape through drawStore. The selection methods and onTap
 * change each store's light flag and highlightedStores, then push the same three lists to the
 * renderer and refresh the map.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Message;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.MapEventHandler;
import com.draletor.DraleTor.map.sdk.common.MapRenderUtils;
import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapElement;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyleGroup;
import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.POIClickListener;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 店铺图层。
 *
 */
public final class StoreOverlay extends BaseOverlay {
    /**
     * 绘制的最小面积
     */
    private final float areaThreshold = 1500;
    /**
     * 区域隐藏判断的缩放阈值
     */
    private final float zoomThreshold = 30f;
    /**
     * 可见范围向外扩展的距离
     */
    private float visibleMargin = 0;
    /**
     * 店铺，区域图层
     */
    private List<GraphStore> stores;
    /**
     * 可见店铺列表
     */
    private List<GraphStore> visibleStores;
    /**
     * 高亮的店铺
     */
    private List<GraphStore> highlightedStores;
    /**
     * 可见区域列表
     */
    private List<GraphStore> schemaStores;
    /**
     * 地图view
     */
    private MapMainView3D mapView;
    /**
     * 地图渲染器
     */
    private MapRenderer renderer;
    /**
     * 区域的默认样式
     */
    private ObjectStyle defaultSchemaStyle;
    /**
     * 区域type样式
     */
    private Map<String, ObjectStyle> schemaTypeStyles;
    /**
     * 区域poi样式
     */
    private Map<Integer, ObjectStyle> schemaIdStyles;
    /**
     * 店铺默认样式
     */
    private ObjectStyle defaultStoreStyle;
    /**
     * 店铺type样式
     */
    private Map<String, ObjectStyle> storeTypeStyles;
    /**
     * 店铺poi样式
     */
    private Map<Integer, ObjectStyle> storeIdStyles;
    /**
     * 是否剔除面积过小的店铺
     */
    private boolean cullingEnabled = true;
    /**
     * 图层是否可以响应点击事件
     */
    private boolean pickEnabled;
    /**
     * poi点击监听器
     */
    private POIClickListener clickListener;
    /**
     * 需要特殊处理的店铺名称（平面绘制，不响应点击）
     */
    private String[] excludedLabels = new String[] {"金桐东路", "建国门外大街","东三环中路","东三环路","光华路","景茂街"};
    /**
     * 店铺及区域缓存数据
     */
    private Map<Integer, MapElement> storeBuffers;

    /**
     * The layer starts visible and tagged as the Store type; stores stays null until loadData
     * runs, so drawing and tapping do nothing before then.
     */
    public StoreOverlay(MapRenderer renderer, MapMainView3D mapView) {
        this.mapView = mapView;
        this.renderer = renderer;
        this.visible = true;
        this.overlayType = OverlayType.Store;
    }

    /**
     * 载入店铺，区域地图数据
     */
    public final void loadData(GraphStoreLayer layer) {
        // A null layer leaves the stores and styles loaded earlier unchanged.
        if(null == layer) {
            return;
        }

        // The returned list object is kept as is, and drawStores later uses it as a lock.
        this.stores = layer.getStores();
        MapOverlay info = layer.getInfo();
        // Each style group gives a default style, a map from type to style and a map from id to
        // style; drawStore picks among the three for each shape.
        ObjectStyleGroup schemaStyleGroup = info.getSecondShape();// 获取区域聚合样式
        defaultSchemaStyle = schemaStyleGroup.getDefaultStyle();
        schemaTypeStyles = schemaStyleGroup.getTypeStyles();
        schemaIdStyles = schemaStyleGroup.getIdStyles();
        ObjectStyleGroup styleGroup = info.getShape();
        defaultStoreStyle = styleGroup.getDefaultStyle();
        storeTypeStyles = styleGroup.getTypeStyles();
        storeIdStyles = styleGroup.getIdStyles();
    }

    public final boolean getCullingEnabled() {
        return cullingEnabled;
    }

    /**
     * Only affects the area test in drawStores; the bounds test always applies.
     */
    public final void setCullingEnabled(boolean cullingEnabled) {
        this.cullingEnabled = cullingEnabled;
    }

    public final boolean getPickEnabled() {
        return pickEnabled;
    }

    /**
     * While false, onTap returns false at once, so no selection or click message happens.
     */
    public final void setPickEnabled(boolean pickEnabled) {
        this.pickEnabled = pickEnabled;
    }

    public final void setClickListener(POIClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void start() {
        // Buffers are freed while stores and storeBuffers still hold the old data, because
        // releaseBuffers walks stores to find each cached element; nulling stores first would skip
        // every GL delete.
        releaseBuffers(); //释放顶点缓冲
        clearLights(stores);
        clearHighlight();
        visibleStores = null;
        schemaStores = null;
        // From here on, loadData has to run again before anything is drawn or can be tapped.
        stores = null;
        highlightedStores = null;
        defaultSchemaStyle = null;
        schemaTypeStyles = null;
        schemaIdStyles = null;
        defaultStoreStyle = null;
        storeTypeStyles = null;
        storeIdStyles = null;
        // start is the only method in this class that creates the buffer map; releaseBuffers sets
        // it to null, so drawing after release depends on start recreating it.
        storeBuffers = new HashMap<>();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {
        // Same teardown as start, except that stores and the styles stay loaded.
        releaseBuffers(); //释放顶点缓冲
        clearLights(stores);
        clearHighlight();
    }
    /**
     * 释放顶点缓冲.
     */
    private void releaseBuffers() {
        // Either early return leaves storeBuffers as it is, so the map is only nulled when both
        // stores and buffers exist.
        if(CollectionUtils.isEmpty(stores)) {
            return;
        }

        if(CollectionUtils.isEmpty(storeBuffers)) {
            return;
        }

        // An element is freed only when all five index objects and its points are set; for each
        // one, five vertex buffers and five vertex array objects are deleted. GL calls act on the
        // context current on the calling thread, so this must run where the renderer's context is
        // current.
        for(GraphStore store : stores) {
           MapElement element = storeBuffers.get(store.getId());
            if(null != element && null != element.getTopIndex()&& null != element.getBottomIndex()&& null != element.getSideIndex()&&null != element.getFlatOutlineIndex()&&null != element.getRaisedOutlineIndex()) {
                if(null != element.getPoints()) {
                    GLES20.glDeleteBuffers(1, new int[] { element.getPoints().bufferId }, 0);
                    GLES20.glDeleteBuffers(1, new int[] { element.getFillColors().bufferId }, 0);
                    GLES20.glDeleteBuffers(1, new int[] { element.getDiffuse().bufferId }, 0);
                    GLES20.glDeleteBuffers(1, new int[] { element.getHighlightColors().bufferId }, 0);
                    GLES20.glDeleteBuffers(1, new int[] { element.getLineColors().bufferId }, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{element.getTopIndex().getVaoId()}, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{element.getBottomIndex().getVaoId()}, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{element.getSideIndex().getVaoId()}, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{element.getFlatOutlineIndex().getVaoId()}, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{element.getRaisedOutlineIndex().getVaoId()}, 0);
                }
            }
        }
        storeBuffers.clear();
        storeBuffers = null;
    }

    /**
     * Draws nothing on the canvas; this layer renders only through drawStores.
     */
    @Override
    public final void draw(Canvas canvas, android.graphics.Matrix matrix, float zoom, float rotation) {
    }

    /**
     * 绘制3D店铺，区域图层
     */
    public final void drawStores(float[] mvpMatrix) {
        // Without a shader program nothing is drawn, and the visible lists keep the values from
        // the last frame.
        if(null ==renderer.getShaderProgram()) {
            return;
        }

        GLES30.glUseProgram(renderer.getShaderProgram().program);
        // Uploads the caller's matrix for the draws that follow; drawStore replaces this uniform
        // with raised copies while it draws.
        GLES20.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0); //将mvp变化矩阵传递至着色器

        // Reset every frame, so when stores is empty nothing is drawn and the renderer gets no new
        // lists.
        visibleStores = null;
        if(!CollectionUtils.isEmpty(stores)) {
            // Culling runs while holding the monitor of the stores list, and the emptiness check
            // is repeated once the lock is held.
            synchronized (stores) {
                if (null != mapView && !CollectionUtils.isEmpty(stores)) {
                    //重新粗略计算需要绘制的店铺
                    visibleStores = new ArrayList<>();
                    //需要绘制的区域
                    schemaStores = new ArrayList<>();
                    //当前屏幕的经纬度范围
                    float[] inverseMatrix = new float[16];
                    // The inverse of the renderer's current MVP maps the screen back onto the map.
                    // The four edges compare against a store's right, left, bottom and top in that
                    // order, and the offsets move them into the stores' coordinate space.
                    Matrix.invertM(inverseMatrix, 0, renderer.getMvpMatrix(), 0);
                    float[] mapEdges = GeometryUtils.getVisibleBounds(mapView.getWidth(), mapView.getHeight(), inverseMatrix, renderer.isXLongSide(), renderer.getMapScale(), renderer.getMapRatio());
                    mapEdges[0] += renderer.getOffsetX();
                    mapEdges[1] += renderer.getOffsetX();
                    mapEdges[2] += renderer.getOffsetZ();
                    mapEdges[3] += renderer.getOffsetZ();
                    // The margin is the map scale times the store height, so a shape outside the
                    // screen but within that distance of it is still kept.
                    visibleMargin = renderer.getMapScale() * MapConfig.storeHeight;
                    float pixelsPerUnit;
                    // Pixels per map unit are taken along the map's long side; for example, a view
                    // width of 1080 over a spanX of 270 gives 4.
                    if (renderer.isXLongSide()) {
                        pixelsPerUnit = mapView.getWidth() / renderer.getSpanX();
                    } else {
                        pixelsPerUnit = mapView.getHeight() / renderer.getSpanZ();
                    }
                    float mapPx = pixelsPerUnit * mapView.getScaleFactor();
                    // Squaring turns pixels per unit into pixels per unit of area, so a store's
                    // area times mapPx is about its area on screen in pixels.
                    mapPx = mapPx * mapPx;
                    for (GraphStore store : stores) {
                        // A store is kept when its bounds overlap the screen bounds widened by
                        // visibleMargin on every side. It must also pass area culling, which is
                        // skipped when culling is off, when the map is at max zoom, or when the
                        // layer has fewer than 300 stores. Otherwise its area times mapPx must be
                        // at least areaThreshold. For example, area 0.5 with pixelsPerUnit 40 and
                        // scale factor 2 gives mapPx 6400 and a product of 3200, so the store is
                        // drawn.
                        if ((store==null? false: !(store.getRight() < mapEdges[0] - visibleMargin || store.getLeft() > mapEdges[1] + visibleMargin || store.getBottom() < mapEdges[2] - visibleMargin || store.getTop() > mapEdges[3] + visibleMargin)) && (!cullingEnabled || mapView.getZoomValue() == mapView.getMaxZoomValue() || stores.size() < 300 || store.getArea() * mapPx >= areaThreshold)) {
                            // Every shape that is kept, store or region, gets its GPU buffers
                            // cached in storeBuffers under its id before any drawing.
                            MapRenderUtils.cacheStore(store,renderer.getShaderProgram(),storeBuffers);
                            if (!store.isSchema()) {
                                //普通店铺
                                visibleStores.add(store);
                            } else {
                                //区域
                                schemaStores.add(store);
                                // A region with no child stores stays drawn, and the size test
                                // below is skipped.
                                if (CollectionUtils.isEmpty(store.getStoreList())) {
                                    continue;
                                }
                                //判断区域店铺列表是否大于设定的规模
                                float size=store.getStoreList().get(0).getArea()*0.80f*mapPx;
                                // For example, a first child of area 0.5 with mapPx 6400 gives 0.5
                                // × 0.8 × 6400 = 2560, which is above 1500. At a zoom above 30,
                                // the region is hidden and its children are drawn on their own.
                                // Otherwise the region stays and its children are taken out of
                                // visibleStores.
                                if (size > areaThreshold && mapView.getZoomValue() > zoomThreshold) {
                                    schemaStores.remove(store);
                                    continue;
                                } else {
                                    //锁定要剔除的区域poi
                                    for (int j = 0; j < store.getStoreList().size(); j++) {
                                        GraphStore poiGraphStore = store.getStoreList().get(j);
                                        visibleStores.remove(poiGraphStore);
                                    }
                                }
                            }
                        }
                    }
                    // The renderer gets the highlighted, region and store lists; the selection
                    // paths make the same call with whatever lists the last frame left.
                    renderer.setGraphStores(highlightedStores,schemaStores,visibleStores);
                }
            }
        }

        //绘制店铺,区域图层
        if(!CollectionUtils.isEmpty(visibleStores) && null != defaultStoreStyle) {
            for (GraphStore store : visibleStores) {
                if (null == store) {
                    return;
                }

                // Shapes whose buffers were not cached, or whose index objects are missing, are
                // skipped.
                if(CollectionUtils.isEmpty(storeBuffers) || !storeBuffers.containsKey(store.getId())) {
                    continue;
                }

                MapElement element = storeBuffers.get(store.getId());
                if(null == element || null == element.getTopIndex() || null == element.getBottomIndex() || null == element.getSideIndex()||null == element.getFlatOutlineIndex()||null == element.getRaisedOutlineIndex()) {
                    continue;
                }

                drawStore(store,element,mvpMatrix);
            }
        }

        // Regions go through the same drawStore path after all the stores, and only when a default
        // region style is loaded.
        if(!CollectionUtils.isEmpty(schemaStores)&&null!=defaultSchemaStyle) {
            for (GraphStore store : schemaStores) {
                if (null == store) {
                    return;
                }

                if(CollectionUtils.isEmpty(storeBuffers) || !storeBuffers.containsKey(store.getId())) {
                    continue;
                }

                MapElement element = storeBuffers.get(store.getId());
                if(null == element || null == element.getTopIndex() || null == element.getBottomIndex() || null == element.getSideIndex()||null == element.getFlatOutlineIndex()||null == element.getRaisedOutlineIndex()) {
                    continue;
                }

                drawStore(store,element,mvpMatrix);
            }
        }
    }


    /**
     * Draws one shape's fill and then its outline. A highlighted shape is drawn with the shader's
     * highlight flag set, and the outline's style is chosen from the id, type and default styles.
     */
    private void drawStore(GraphStore store, MapElement element, float[] mvpMatrix) {
        //设置是否高亮当前店铺渲染
        if(store.isLight()) {
            // The highlight flag is reset to 0 after the fill, so the outline is never drawn with
            // it.
            GLES30.glUniform1f(renderer.getShaderProgram().isHighLocation, 1);
        } else{
            GLES30.glUniform1f(renderer.getShaderProgram().isHighLocation, 0);
        }

        //判断当前店铺是否需要特殊处理（平面绘制）
        boolean isSpecial = false;
        // A label that matches excludedLabels makes the shape draw flat even in 3D mode; in onTap,
        // the same match blocks selection.
        for (int i=0; i<excludedLabels.length; i++){
            if (!CollectionUtils.isEmpty(store.getLabel()) && store.getLabel().equals(excludedLabels[i])){
                isSpecial = true;
            }
        }
        //绘制3D场景下的店铺
        if (renderer.is3DMode() && !isSpecial){
            GLES30.glBindVertexArray(element.getTopIndex().getVaoId());
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, element.getTriangleIndexCount(), GLES30.GL_UNSIGNED_SHORT, 0);
            GLES30.glBindVertexArray(0);

            //绘制挤出部分
            GLES30.glUniform1f(renderer.getShaderProgram().isDiffuseLocation, 1f);
            GLES30.glBindVertexArray(element.getSideIndex().getVaoId());
            // Each outline edge gets two triangles, or six indices; for example, a 4-point outline
            // gives 24 wall indices.
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, element.getOutlinePointCount()*6, GLES30.GL_UNSIGNED_SHORT, 0);
            GLES30.glBindVertexArray(0);
            GLES30.glUniform1f(renderer.getShaderProgram().isDiffuseLocation, 0f);
        }else{
            // The flat fill is drawn from the bottom face with the matrix moved up 0.0002 along Y.
            // The work is done on a copy so that the caller's mvpMatrix stays unchanged for the
            // next shapes.
            float[] liftedMvp = new float[16];
            System.arraycopy(mvpMatrix, 0, liftedMvp, 0, 16);
            Matrix.translateM(liftedMvp, 0, 0, 0.0002f, 0);
            GLES20.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, liftedMvp, 0); //将mvp变化矩阵传递至着色器
            //平面绘制店铺
            GLES30.glBindVertexArray(element.getBottomIndex().getVaoId());
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, element.getTriangleIndexCount(), GLES30.GL_UNSIGNED_SHORT, 0);
            GLES30.glBindVertexArray(0);
        }

        GLES30.glUniform1f(renderer.getShaderProgram().isHighLocation, 0);

        //选取边框样式
        ObjectStyle styleBase = null;
        //单个区域和店铺的处理逻辑
        if(store.isSchema()) {
            if(!CollectionUtils.isEmpty(schemaTypeStyles) && schemaTypeStyles.containsKey(store.getsType())) {
                styleBase = schemaTypeStyles.get(store.getsType());
            }
            if(!CollectionUtils.isEmpty(schemaIdStyles) && schemaIdStyles.containsKey(store.getId())) {
                styleBase = schemaIdStyles.get(store.getId());
            }
            if(null == styleBase) {
                styleBase = defaultSchemaStyle;
            }
        }else {
            if(!CollectionUtils.isEmpty(storeTypeStyles) && storeTypeStyles.containsKey(store.getsType())) {
                styleBase = storeTypeStyles.get(store.getsType());
            }
            if(!CollectionUtils.isEmpty(storeIdStyles) && storeIdStyles.containsKey(store.getId())) {
                styleBase = storeIdStyles.get(store.getId());
            }
            if(null == styleBase) {
                styleBase = defaultStoreStyle;
            }
        }

        // styleBase cannot be null here, because drawStores only calls this method when the
        // matching default style is set.
        GLES30.glLineWidth(styleBase.getLineWidth());
        //绘制边框
        if (renderer.is3DMode() && !isSpecial) {
            GLES30.glBindVertexArray(element.getRaisedOutlineIndex().getVaoId());
        }else {
            GLES30.glBindVertexArray(element.getFlatOutlineIndex().getVaoId());
        }
        // 边框向上微移
        float[] borderArray = new float[16];
        System.arraycopy(mvpMatrix, 0, borderArray, 0, 16);
        Matrix.translateM(borderArray, 0, 0, 0.0002f, 0);
        GLES20.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, borderArray, 0); //将mvp变化矩阵传递至着色器
        // A line loop joins the last outline point back to the first, which closes the outline.
        GLES30.glDrawElements(GLES30.GL_LINE_LOOP, element.getOutlinePointCount(), GLES30.GL_UNSIGNED_SHORT, 0);
        GLES30.glBindVertexArray(0);
    }

    /**
     * 选择店铺
     */
    public final void selectById(int id) {
        // An id of 0 is ignored and the current highlight is kept.
        if (id == 0 || CollectionUtils.isEmpty(stores)) {
            return;
        }

        // A new selection replaces the old one rather than adding to it.
        clearHighlight();
        GraphStore selectedStore = findStoreById(id);
        if(null != selectedStore) {
            highlight(selectedStore);
        }

        //重新载入店铺数据
        renderer.setGraphStores(highlightedStores, schemaStores,visibleStores);
        mapView.refreshMap();
    }

    /**
     * 批量选择
     */
    public final void selectByIds(List<Integer> ids) {
        if (CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(stores)) {
            return;
        }

        clearHighlight();
        // Ids that match no store are skipped; a repeated id adds the same store to
        // highlightedStores twice.
        for(Integer id : ids) {
            GraphStore selectedStore = findStoreById(id);
            if(null != selectedStore) {
                highlight(selectedStore);
            }
        }

        //重新载入店铺数据
        renderer.setGraphStores(highlightedStores, schemaStores,visibleStores);
        mapView.refreshMap();
    }

    /**
     * 清除选择
     */
    public final void clearSelection() {
        clearHighlight();
        //重新载入店铺数据
        renderer.setGraphStores(highlightedStores, schemaStores,visibleStores);
        mapView.refreshMap();
    }

    /**
     * 获取poi列表
     */
    public final List<POI> getPois() {
        // Gives one POI per store, in the order of stores, or an empty list when no data is
        // loaded.
        List<POI> pois = new ArrayList<>();
        if(!CollectionUtils.isEmpty(stores)) {
            for(GraphStore store : stores) {
                pois.add(new POI(store));
            }
        }
        return pois;
    }

    /**
     * 高亮指定店铺
     */
    private void highlight(GraphStore store) {
        // The list is created on first use; clearHighlight empties it but keeps the object.
        if(null == highlightedStores) {
            highlightedStores = new ArrayList<>();
        }

        store.setLight(true);
        highlightedStores.add(store);
    }

    /**
     * 查找店铺
     */
    private GraphStore findStoreById(int id) {
        if(null == stores) {
            return null;
        }

        // A linear search that returns the first store with a matching id.
        for (GraphStore store : stores) {
            if (id == store.getId()) {
                return store;
            }
        }
        return null;
    }

    /**
     * 清除高亮
     */
    private void clearHighlight() {
        // Each store's light flag is cleared before the list is emptied, so drawStore stops
        // highlighting it on the next frame.
        if(!CollectionUtils.isEmpty(highlightedStores)) {
            for(GraphStore graphStore : highlightedStores) {
                graphStore.setLight(false);
            }
            highlightedStores.clear();
        }
    }

    /**
     * 清除高亮
     */
    private static void clearLights(List<GraphStore> graphStores) {
        // Used at teardown to clear the flag on every loaded store, including ones that are not in
        // highlightedStores.
        if(!CollectionUtils.isEmpty(graphStores)) {
            for(GraphStore graphStore : graphStores) {
                graphStore.setLight(false);
            }
        }
    }


    @Override
    public final boolean onTap(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onTap(float x, float y) {
        if(!pickEnabled) {
            return false;
        }

        if (CollectionUtils.isEmpty(stores)) {
            return false;
        }

        //将手势屏幕坐标转换为模型的世界坐标
        float[] inverseMvp = new float[16];
        // The inverse of the current MVP turns the screen tap into a world-space ray.
        Matrix.invertM(inverseMvp, 0, renderer.getMvpMatrix(), 0);
        Geometry.Ray ray = MapRenderUtils.unprojectRay(x, y,inverseMvp);
        // The tap ray is intersected with two horizontal planes, at the heights storeHeight and
        // outlineHeight. The segment between the hits is searched for shapes.
        float[] nearPoint = MapRenderUtils.rayPlaneIntersect(new float[]{0f, 1f, 0f}, new float[]{0f, MapConfig.storeHeight, 0f}, new float[]{ray.direction.x, ray.direction.y, ray.direction.z}, new float[]{ray.origin.x, ray.origin.y, ray.origin.z});
        float[] farPoint = MapRenderUtils.rayPlaneIntersect(new float[]{0f, 1f, 0f}, new float[]{0f, MapConfig.outlineHeight, 0f}, new float[]{ray.direction.x, ray.direction.y, ray.direction.z}, new float[]{ray.origin.x, ray.origin.y, ray.origin.z});

        //查找点击位置的店铺
        GraphStore selectedStore=null;
        //查找被选中的区域
        if(!CollectionUtils.isEmpty(schemaStores)) {
            selectedStore = findStoreAt(nearPoint, farPoint);
        }
        //查找被选中的店铺
        if(!CollectionUtils.isEmpty(visibleStores)) {
            selectedStore = findStoreAt(nearPoint, farPoint);
        }

        //空白处点击清除高亮
        if(null == selectedStore) {
            clearSelection();
        }else {
            //选中的店铺名称需要特殊处理时，不响应点击
            for (int i=0; i<excludedLabels.length; i++){
                if (!CollectionUtils.isEmpty(selectedStore.getLabel()) && selectedStore.getLabel().equals(excludedLabels[i])){
                    return false;
                }
            }

            if(null != selectedStore) {
                clearHighlight();
                highlight(selectedStore);
                renderer.setGraphStores(highlightedStores, schemaStores,visibleStores);
            }

            //重新绘制地图
            mapView.refreshMap();

            //点击店铺回调点击事件
            if(null != clickListener) {
                POI poi = new POI(selectedStore);
                MapEventHandler eventHandler = renderer.getEventHandler();
                Message rendererMessage = eventHandler.obtainMessage(MapEventHandler.MSG_POI_CLICK, poi);
                eventHandler.sendMessage(rendererMessage);
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public final boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent event) {
    }

    /**
     * 查找指定点所在的区域或店铺
     */
    private GraphStore findStoreAt(float[] nearPoint, float[] farPoint) {
        List<GraphStore> hitStores = new ArrayList<>();
        // Each step is one twentieth of the segment, and i runs from 0 to 19, so the far point
        // itself is never sampled; for example, a near x of 0 and a far x of 10 give samples at 0,
        // 0.5, up to 9.5.
        float divX = (farPoint[0] - nearPoint[0]) / 20;
        float divZ = (farPoint[2] - nearPoint[2]) / 20;
        synchronized (schemaStores) {
            for (int i = 0; i < 20; i++) {
                // Each sample is converted to map coordinates, because the point-in-polygon test
                // uses the shape's point list.
                PointF cur = renderer.worldToMap(nearPoint[0] + i * divX, nearPoint[2] + i * divZ);
                for (GraphStore store : schemaStores) {
                    boolean isHit = GeometryUtils.isPointInPolygon(cur, store.getPointList());
                    if (isHit) {
                        hitStores.add(store);
                    }
                }

                // The search stops at the first sample that hits something; picking the smallest
                // area then favours an inner shape over one that encloses it.
                if (hitStores.size() > 0) {
                    break;
                }
            }

            if (CollectionUtils.isEmpty(hitStores)) {
                //非区域点击情况往下执行店铺点击地情况
            } else {
                GraphStore selectedStore = hitStores.get(0);
                for (GraphStore one : hitStores) {
                    if (one.getArea() < selectedStore.getArea()) {
                        selectedStore = one;
                    }
                }
                return selectedStore;
            }
        }

        // The store search only runs when no region was hit, so hitStores is still empty at this
        // point.
        synchronized (visibleStores) {
            for (int i = 0; i < 20; i++) {
                PointF cur = renderer.worldToMap(nearPoint[0] + i * divX, nearPoint[2] + i * divZ);
                for (int j = 0; j < visibleStores.size(); j++) {
                    GraphStore store = visibleStores.get(j);
                    boolean isHit = GeometryUtils.isPointInPolygon(cur, store.getPointList());
                    if (isHit) {
                        hitStores.add(store);
                    }
                }

                if (hitStores.size() > 0) {
                    break;
                }
            }

            if (CollectionUtils.isEmpty(hitStores)) {
                return null;
            }

            // Among the stores hit at the same sample, the one with the smallest area wins; if
            // areas are equal, the earlier one in visibleStores is kept.
            GraphStore selectedStore = hitStores.get(0);
            for (GraphStore one : hitStores) {
                if (one.getArea() < selectedStore.getArea()) {
                    selectedStore = one;
                }
            }
            return selectedStore;
        }
    }
}
