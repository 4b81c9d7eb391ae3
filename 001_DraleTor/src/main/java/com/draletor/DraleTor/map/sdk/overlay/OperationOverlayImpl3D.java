/*
 * Keeps map overlayers grouped by layer and id, turns each into OpenGL ES 3 vertex arrays and
 * textures, draws them every frame, and maps taps, long presses and drags back onto them. Adding
 * an overlayer runs putOverlayer and buildRenderData, which store a ShapeBase per id in
 * renderDatas. rebuildVisibleOverlays then projects those shapes to the screen, drops the ones
 * outside the view or colliding within their layer, and fills visibleOverlays, the list that
 * drawOverlays draws and the tap handlers test. A separate set of point groups, given through
 * setPointGroups, is drawn as lines, vertex dots and direction ticks before the overlayers. Code
 * that creates, draws or frees GL objects needs the renderer's GL context to be current.
 * applyConfig should come before labels are built, because label sizes use the view size it
 * records, and start must run before a point-group overlayer is drawn, because it creates the
 * filter maps that drawing reads.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletor.DraleTor.map.sdk.common.Camera;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.IndexBuffer;
import com.draletor.DraleTor.map.sdk.common.MapEventHandler;
import com.draletor.DraleTor.map.sdk.common.OverlayDefaults;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.common.MapRenderUtils;
import com.draletor.DraleTor.map.sdk.common.TextureLoader;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;
import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.domain.graph.ArrowGraph;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformationFactory;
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
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry.Ray;
import com.draletor.DraleTor.map.sdk.domain.shape.GridShape;
import com.draletor.DraleTor.map.sdk.domain.shape.PathShape;
import com.draletor.DraleTor.map.sdk.domain.shape.PointShape;
import com.draletor.DraleTor.map.sdk.domain.shape.PolygonShape;
import com.draletor.DraleTor.map.sdk.domain.shape.PolylineShape;
import com.draletor.DraleTor.map.sdk.domain.shape.ShapeBase;
import com.draletor.DraleTor.map.sdk.domain.shape.ZoneBox;
import com.draletor.DraleTor.map.sdk.domain.shape.ZoneLabel;
import com.draletor.DraleTor.map.sdk.domain.shape.ZoneMarker;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.OnOverlayerDragListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerClickListener;
import com.draletor.DraleTor.map.sdk.listeners.OverlayerLongPressListener;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 图层的管理与渲染
 */
public final class OperationOverlayImpl3D extends BaseOverlay {

    /** MapView*/
    private MapMainView3D mapView;
    /** MapRenderer*/
    private MapRenderer renderer;
    /** 按图层降序保存的图元*/
    private Map<Integer, Map<String, Overlayer>> overlayLayers;
    /** 图形渲染数据*/
    private Map<String, ShapeBase> renderDatas;
    /** 当前可见图元*/
    private Map<String, Overlayer> visibleOverlays;
    /** 是否可响应*/
    private boolean responseEnabled = true;
    /** 默认命中半径*/
    private final float defaultHitRadius = 20;
    /** 最小点击热区*/
    private final float minHitSize = 20;

    private final float maxHitSize = 80;

    /** 点位组渲染样式*/
    private ArrowGraph style;
    /** 点位组数据*/
    private List<List<PointF>> pointGroups;
    /** 点位组顶点数组ID*/
    private List<Integer> vertexArrayIds;
    /** 是否初始化成功*/
    private boolean initialized;
    /** 点位组描边点的尺寸*/
    private final float outlineWidth = 8f;

    /** 拖动标识*/
    private boolean dragging;
    /** 上次操作X位置*/
    private float lastX;
    /** 上次操作Y位置*/
    private float lastY;
    /** 被拖动的图元*/
    private Overlayer draggedOverlayer;

    /** 是否允许开启避让*/
    private boolean collisionEnabled = true;
    /** 拖动监听 */
    private OnOverlayerDragListener dragListener;

    /** 视图宽度*/
    private int viewWidth;
    /** 视图高度*/
    private int viewHeight;

    /** 模型矩阵*/
    private float[] modelMatrix = new float[16];
    /** MVP矩阵*/
    private float[] mvpMatrix = new float[16];

    /** 点集组合的过滤值*/
    private Map<String, Float> filterBackups = null;
    /**
     * Created empty by start(); drawOverlays stores a null entry here for each point-group id it
     * re-filters while the view is in touch mode 0.
     */
    private Map<String, List<PointF>> savedPoints = null;

    /**
     * 地形叠加图创建
     */
    public OperationOverlayImpl3D(MapRenderer renderer, MapMainView3D mapMainView) {
        this.mapView = mapMainView;
        this.renderer = renderer;
        visible = true;
        overlayType = OverlayType.Operation;

        // 图层按降序排列
        overlayLayers = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Comparing o2 to o1 reverses the natural order, so higher layer numbers iterate
                // first; e.g. layers 1, 5 and 3 come out as 5, 3, 1. rebuildVisibleOverlays walks
                // its gathered list backwards, which puts lower layers into visibleOverlays first,
                // so higher layers are drawn later and are tested first on a tap.
                return o2.compareTo(o1);
            }
        });
        // The insertion order of this map is the draw order and, reversed, the hit-test order. It
        // starts empty and is filled only by rebuildVisibleOverlays, which replaces the whole map,
        // so a newly added overlayer is neither drawn nor tappable until that runs.
        visibleOverlays = new LinkedHashMap<String, Overlayer>();
        initialized = true;
        // Keyed by overlayer id. Each value holds the world-space geometry and the GL vertex array
        // and texture names built for that id, and releaseShape frees them by the shape's type
        // code.
        renderDatas = new HashMap<String, ShapeBase>();
    }

    /**
     * 应用配置样式数据
     * @param overlayData data
     */
    public void applyConfig(OverlayHolder overlayData) {
        // The point-group style comes from the holder's item; if this is never called,
        // createPointGroupBuffers falls back to a new ArrowGraph.
        style = overlayData.getItem();
        // The view size is read once here and used by buildLabelQuad to normalise label sizes.
        // Before this call both values are 0, and labels built then get a zero-sized quad, because
        // neither branch there applies when the width and height are both 0.
        viewWidth = mapView.getWidth();
        viewHeight = mapView.getHeight();
    }
    /**
     * The listener receives onOverlayerDragStart from onLongPress, onOverlayerDrag from each
     * onDragMove and onOverlayerDragEnd from endDrag; with null, drags still move the overlayer
     * but no one is told.
     */
    public void setDragListener(OnOverlayerDragListener listener) {
        this.dragListener = listener;
    }


    /**
     * 设置点位集合
     * <p>
     * 设置待渲染的点集合（每组代表一条线）。传入空列表时只清空。
     * </p>
     *
     * @param pointGroups 地图坐标点组，每组一条线
     */
    public void setPointGroups(List<List<PointF>> pointGroups) {
        // Freeing first means each call fully replaces the earlier groups. A null or empty
        // argument leaves no groups at all, since releaseVertexArrays also sets pointGroups and
        // vertexArrayIds to null.
        releaseVertexArrays();
        // null和空判断
        if (CollectionUtils.isEmpty(pointGroups)) {
            return;
        }
        // The outer list is copied so that createPointGroupBuffers can remove short groups without
        // changing the caller's list; the inner point lists are still the caller's own objects.
        this.pointGroups = new ArrayList<List<PointF>>(pointGroups);
        createPointGroupBuffers();
    }

    /**
     * Builds one VAO per group with at least two points. Shorter groups are dropped from
     * pointGroups, so that drawOverlays finds each VAO's group at the same index i.
     */
    private synchronized void createPointGroupBuffers() {
        // Without applyConfig no style exists yet, so a default ArrowGraph supplies the colour.
        if (style == null) {
            style = new ArrowGraph();
        }
        vertexArrayIds = new ArrayList<Integer>();
        for (int i = 0; i < pointGroups.size(); i++) {
            List<PointF> pointGroup = pointGroups.get(i);
            if (pointGroup.size() < 2) {
                // Decrementing i after the removal makes the loop visit the same index again,
                // which now holds the next group. E.g. with sizes [1, 3], the first group is
                // removed, i goes from 0 to -1 and back to 0, where the 3-point group now sits.
                pointGroups.remove(i--);
                continue;
            }

            // One colour from the style is repeated for every vertex of the group, so each group
            // is drawn in a single colour.
            float[] rgba = new float[]{
                    Color.red(style.getColor()) / 255f,
                    Color.green(style.getColor()) / 255f,
                    Color.blue(style.getColor()) / 255f,
                    Color.alpha(style.getColor()) / 255f};

            float[] vertexArray = new float[pointGroup.size() * 3]; // 3 floats per vertex
            float[] colors = new float[pointGroup.size() * 4]; // 4 floats per vertex
            for (int j = 0; j < pointGroup.size(); j++) {
                // Map x and y become world x and z, and the height is fixed at a small step above
                // MapConfig.outlineHeight for all vertices of all groups.
                PointF pos = renderer.mapToWorld(pointGroup.get(j).x, pointGroup.get(j).y);
                float[] vertices = new float[] {
                        pos.x,
                        MapConfig.outlineHeight + 0.0008f,
                        pos.y,
                };
                // Vertex j's three position floats go to slot j * 3 and its four colour floats to
                // slot j * 4; e.g. j = 2 fills positions 6..8 and colours 8..11.
                System.arraycopy(vertices, 0, vertexArray, j * 3, 3);
                System.arraycopy(rgba, 0, colors, j * 4, 4);
            }

            // 顶点数组初始化
            int id[] = new int[1];
            GLES30.glGenVertexArrays(1, id, 0);
            if (id[0] == 0) {
                Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
            }

            // 激活顶点数组使用
            GLES30.glBindVertexArray(id[0]);
            VertexBuffer positionBuffer = new VertexBuffer(vertexArray);
            VertexBuffer colorBuffer = new VertexBuffer(colors);
            // The attribute pointers are set while the new vertex array is bound, so the array
            // records both buffers and drawOverlays only needs to bind it.
            positionBuffer.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);
            colorBuffer.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
            GLES30.glBindVertexArray(0); // 重置绑定顶点数组
            // The vertex array keeps its buffers until the array itself is deleted.
            GLES20.glDeleteBuffers(2, new int[]{positionBuffer.bufferId, colorBuffer.bufferId}, 0);

            // Adding only after the size check keeps vertexArrayIds and pointGroups the same
            // length. drawOverlays needs this because it takes each draw count from pointGroups at
            // the vertex array's index.
            vertexArrayIds.add(id[0]);
        }
    }

    /**
     * 清理已渲染的点位组
     */
    public void releaseVertexArrays() {
        // Each stored vertex array is deleted one by one, which needs the GL context. Setting both
        // lists to null afterwards makes drawOverlays skip the point-group pass until new groups
        // are set.
        if (!CollectionUtils.isEmpty(vertexArrayIds)) {
            // 删除顶点数组
            for (Integer id : vertexArrayIds) {
                GLES30.glDeleteVertexArrays(1, new int[]{id}, 0);
            }
        }

        this.pointGroups = null;
        this.vertexArrayIds = null;
    }

    /**
     * 获取响应总开关
     *
     * @return whether enable the overlays' responsive response
     */
    public boolean getResponseEnabled() {
        return responseEnabled;
    }

    /**
     * 设置响应总开关
     *
     * @param enabled enable the overlays' responsive response
     */
    public void setResponseEnabled(boolean enabled) {
        this.responseEnabled = enabled;
    }

    /**
     * 启用图层响应
     *
     * @param layer 目标图层
     */
    public void enableLayerResponse(int layer) {
        // While the master switch is off, the per-overlayer flags are left as they are and this
        // call does nothing.
        if (!responseEnabled) {
            return;
        }
        if (overlayLayers.containsKey(layer)) {
            Map<String, Overlayer> overlays = overlayLayers.get(layer);
            for (String id : overlays.keySet()) {
                // Each overlayer of the layer gets the flag, and onTap and onLongPress skip
                // overlayers whose flag is false. A layer with no entry in overlayLayers is left
                // alone.
                overlays.get(id).setResponseListener(true);
            }
        }
    }

    /**
     * 关闭图层响应
     *
     * @param layer 目标图层
     */
    public void disableLayerResponse(int layer) {
        if (!responseEnabled) {
            return;
        }
        if (overlayLayers.containsKey(layer)) {
            Map<String, Overlayer> overlays = overlayLayers.get(layer);
            for (String id : overlays.keySet()) {
                overlays.get(id).setResponseListener(false);
            }
        }
    }

    /**
     * 获取避让开关
     *
     * @return whether enable the overlays' automatic avoidance
     */
    public boolean getCollisionEnabled() {
        return collisionEnabled;
    }

    /**
     * 设置避让开关
     *
     * @param enabled whether enable the overlays' automatic avoidance
     */
    public void setCollisionEnabled(boolean enabled) {
        // rebuildVisibleOverlays reads this flag. Turning it off shows every in-view point,
        // marker, text and bubble, whether or not they overlap.
        this.collisionEnabled = enabled;
    }

    /**
     * 添加图元
     *
     * @param olay overlayer 图元
     */
    public synchronized void addOverlayer(Overlayer olay) {
        // This is synchronized like the other add, remove and clear methods, so changes these
        // methods make to the layer maps do not interleave.
        putOverlayer(olay);
    }

    /**
     * 添加图元
     *
     * @param olays overlayer 图元集
     */
    public synchronized void addOverlayers(List<? extends Overlayer> olays) {
        // A null or empty list is ignored, and putOverlayer skips null entries in it.
        if (CollectionUtils.isEmpty(olays)) {
            return;
        }
        for (int i = 0; i < olays.size(); i++) {
            putOverlayer(olays.get(i));
        }
    }

    /**
     * 将图元放入管理器
     *
     * @param olay overlayer 图元实例
     */
    private void putOverlayer(Overlayer olay) {
        if (olay == null) {
            return;
        }
        // 填充默认样式
        OverlayDefaults.applyDefaultStyle(olay);
        // 将图元保存到对应的图层中
        String id = olay.getId();
        // Default styles are filled in before this check, so an overlayer with an empty id is
        // styled but never stored or built.
        if (CollectionUtils.isEmpty(id)) {
            return;
        }
        Map<String, Overlayer> overlayers = null;
        // The layer bucket is created on first use, and the descending order of overlayLayers
        // decides where the new layer falls among the others.
        if (overlayLayers.containsKey(olay.getLayer())) {
            overlayers = overlayLayers.get(olay.getLayer());
        } else {
            overlayers = new LinkedHashMap<String, Overlayer>();
            overlayLayers.put(olay.getLayer(), overlayers);
        }

        // 生成渲染数据
        // An earlier build under this id is freed and dropped, so the overlayer is built anew from
        // its current points.
        releaseShape(renderDatas.remove(id));
        // Building needs the current GL context, so adding must happen on the GL thread. Because
        // the put comes afterwards, an entry already under this id in the layer's LinkedHashMap
        // keeps its old position while its value is replaced.
        buildRenderData(olay);
        overlayers.put(id, olay);
    }

    /**
     * Builds or refreshes the GL state for one overlayer by its type code. The world-space
     * geometry is converted only the first time an id is seen; both callers drop an earlier shape
     * first, so each build takes the overlayer's current coordinates. Must run with a current GL
     * context.
     */
    private void buildRenderData(Overlayer olay) {
        // 创建新的图形渲染组件
        int type = olay.getType();
        String id = olay.getId();
        // Each case casts to the class that goes with its type code, so an overlayer whose class
        // does not match its code throws ClassCastException. Unknown codes build nothing and leave
        // renderDatas unchanged.
        switch (type) {
            case 1001://点位图层
                PointOverlayer po = (PointOverlayer) olay;
                // 初始化渲染数据
                PointShape point = null;
                if (renderDatas.containsKey(id)) {
                    point = (PointShape) renderDatas.get(id);
                } else {
                    point = new PointShape();
                    renderDatas.put(id, point);
                    point.setOverlayerId(id);
                    point.setType(po.getType());

                    PointF latLng = po.getPointF();
                    // The new shape is already in renderDatas, so a null position leaves an entry
                    // with no centre and no vertex array; rebuildVisibleOverlays then skips it
                    // because its centre is null.
                    if (latLng == null) {
                        break;
                    }
                    // mapToWorld turns the map position into world x and z. These become the
                    // point's centre for drawing, collision and hit testing.
                    PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                    point.setCenter(pos);
                }
                // 只进行渲染数据更新
                float[] rgba = new float[]{
                        Color.red(po.getColor()) / 255f,
                        Color.green(po.getColor()) / 255f,
                        Color.blue(po.getColor()) / 255f,
                        Color.alpha(po.getColor()) / 255f};
                // 顶点数组初始化
                int index[] = new int[1];
                // Each build makes a fresh vertex array, and releaseShape deletes the one stored
                // in the shape.
                GLES30.glGenVertexArrays(1, index, 0);
                if (index[0] == 0) {
                    Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
                }
                // 激活顶点数组使用
                GLES30.glBindVertexArray(index[0]);
                // 保存顶点数组索引
                point.setVao(index[0]);
                // One RGBA colour serves one vertex, because the point is drawn as a single
                // GL_POINTS vertex sized by the overlayer's radius.
                VertexBuffer colorBuffer = new VertexBuffer(rgba);
                colorBuffer.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);

                float[] pt = null;
                if (renderer.is3DMode()) {
                    // In 3D mode the point is lifted to the storeHeight plane so it sits on the same
                    // height that onTap casts rays against; in 2D mode it lies at y = 0.
                    pt = new float[] {point.getCenter().x, MapConfig.storeHeight, point.getCenter().y};
                } else {
                    pt = new float[] {point.getCenter().x, 0f, point.getCenter().y};
                }
                VertexBuffer positionBuffer = new VertexBuffer(pt);
                positionBuffer.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

                // 重置绑定顶点数组
                GLES30.glBindVertexArray(0);
                // With the vertex array unbound, deleting the two buffers leaves the point's
                // vertex array as the only GL object releaseShape has to free for type 1001.
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                GLES30.glDeleteBuffers(1, new int[]{colorBuffer.bufferId}, 0);
                GLES30.glDeleteBuffers(1, new int[]{positionBuffer.bufferId}, 0);
                break;
            case 1002://线条图层
                LineOverlayer lo = (LineOverlayer) olay;
                // 初始化渲染数据
                PolylineShape polyline = null;
                if (renderDatas.containsKey(id)) {
                    polyline = (PolylineShape) renderDatas.get(id);
                } else {
                    // 创建渲染数据
                    polyline = new PolylineShape();
                    renderDatas.put(id, polyline);
                    polyline.setOverlayerId(id);
                    polyline.setType(lo.getType());
                    // Each map point is converted with mapToWorld into a new list, so the shape
                    // holds world coordinates while the overlayer keeps its map points. A null
                    // list or a null entry throws NullPointerException here.
                    List<PointF> poss = lo.getPointFList();
                    List<PointF> pts = new ArrayList<PointF>();
                    for (int i = 0; i < poss.size(); i++) {
                        PointF latLng = poss.get(i);
                        PointF pos = renderer.mapToWorld( latLng.x, latLng.y);
                        pts.add(pos);
                    }
                    // The world points stored here are what buildLineBuffers reads right after,
                    // and what the line hit test projects to the screen.
                    polyline.setPoints(pts);
                }
                // 只进行渲染数据更新
                buildLineBuffers(polyline, lo);
                break;
            case 1003://标记图层
                BitmapOverlayer bo = (BitmapOverlayer) olay;
                // 初始化渲染数据
                ZoneMarker marker = null;
                if (renderDatas.containsKey(id)) {
                    marker = (ZoneMarker) renderDatas.get(id);
                } else {
                    marker = new ZoneMarker();
                    renderDatas.put(id, marker);
                    marker.setOverlayerId(id);
                    marker.setType(bo.getType());

                    // As in the point case, a null position leaves the marker in renderDatas
                    // without an anchor, and rebuildVisibleOverlays skips a marker whose anchor is
                    // null.
                    PointF latLng = bo.getPointF();
                    if (latLng == null) {
                        break;
                    }
                    PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                    marker.setAnchor(pos);
                }
                // 顶点数组初始化
                int[] vaIds = new int[1];
                GLES30.glGenVertexArrays(1, vaIds, 0);
                if (vaIds[0] == 0) {
                    Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
                }
                // 激活顶点数组使用
                GLES30.glBindVertexArray(vaIds[0]);
                Bitmap bitmap = null;
                // An empty title uses the icon bitmap as it is. Otherwise a vertical, horizontally
                // centred layout stacks the title text above the icon and is rendered to one
                // bitmap, so the title becomes part of the marker's texture and its hit box.
                if (CollectionUtils.isEmpty(bo.getTitle())) {
                    bitmap = bo.getIcon().getmBitmap();
                } else {
                    LinearLayout layout = new LinearLayout(renderer.getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView tv = new TextView(renderer.getContext());
                    tv.setText(bo.getTitle());
                    tv.setTextSize(bo.getTitleSize());
                    tv.setTextColor(bo.getTitleColor());
                    layout.addView(tv);
                    ImageView iconView = new ImageView(renderer.getContext());
                    iconView.setImageBitmap(bo.getIcon().getmBitmap());
                    layout.addView(iconView);
                    BitmapInformation bi = BitmapInformationFactory.fromView(layout);
                    bitmap = bi.getmBitmap();
                }
                // Without a bitmap the marker gets no texture, size or quad, and the case ends
                // here.
                if (bitmap == null) {
                    break;
                }
                // 保存顶点数组索引
                marker.setVao(vaIds[0]);
                // 保存位图宽高
                float[] rslt1 = null;
                // The pixel width and height are kept for hit testing and collision rectangles,
                // which work in screen pixels, while the normalised size from buildLabelQuad sizes
                // the quad. buildLabelQuad records its attributes into whatever vertex array is
                // bound, so it must run after the marker's vertex array is bound and before it is
                // unbound.
                marker.setBitmapWidth(bitmap.getWidth());
                marker.setBitmapHeight(bitmap.getHeight());
                // 创建并初始化纹理坐标数据
                rslt1 = buildLabelQuad(bitmap);
                // The result holds, in order, the texture name, the normalised width and height,
                // and the quad buffer name, all stored as floats, so the names are cast back to
                // int.
                marker.setTexture((int) rslt1[0]);
                marker.setNormalizedWidth(rslt1[1]);
                marker.setNormalizedHeight(rslt1[2]);
                // 重置绑定顶点数组
                GLES30.glBindVertexArray(0);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                GLES30.glDeleteBuffers(1, new int[]{(int) rslt1[3]}, 0);
                break;
            case 1004://点集组合图层
                PointGroupOverlayer pgo = (PointGroupOverlayer) olay;
                // 初始化渲染数据
                PolygonShape pointGroupShape = null;
                if (renderDatas.containsKey(id)) {
                    pointGroupShape = (PolygonShape) renderDatas.get(id);
                } else {
                    pointGroupShape = new PolygonShape();
                    renderDatas.put(id, pointGroupShape);
                    pointGroupShape.setOverlayerId(id);
                    pointGroupShape.setType(pgo.getType());

                    List<PointF> pgpos = pgo.getPointFList();
                    List<PointF>  pgpts = new ArrayList<PointF>();
                    for (int i = 0; i < pgpos.size(); i++) {
                        PointF latLng = pgpos.get(i);
                        PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                        pgpts.add(pos);
                    }
                    pointGroupShape.setVertices(pgpts);
                }
                // 只进行渲染数据更新
                buildPointGroupBuffers(pointGroupShape, pgo);
                break;
            case 1005://文本图层
                TextOverlayer lbo = (TextOverlayer) olay;
                // 初始化渲染数据
                ZoneBox labelShape = null;
                if (renderDatas.containsKey(id)) {
                    labelShape = (ZoneBox) renderDatas.get(id);
                } else {
                    labelShape = new ZoneBox();
                    renderDatas.put(id, labelShape);
                    labelShape.setOverlayerId(id);
                    labelShape.setType(lbo.getType());

                    PointF latLng = lbo.getPointF();
                    if (latLng == null) {
                        break;
                    }
                    PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                    labelShape.setCentroid(pos);
                }
                // 顶点数组初始化
                vaIds = new int[1];
                GLES30.glGenVertexArrays(1, vaIds, 0);
                if (vaIds[0] == 0) {
                    Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
                }
                // 激活顶点数组使用
                GLES30.glBindVertexArray(vaIds[0]);

                // The text overlayer's description, colour and size are laid out in a TextView and
                // rendered to a bitmap through BitmapInformationFactory.
                TextView tv = new TextView(renderer.getContext());
                tv.setText(lbo.getDesc());
                tv.setTextColor(lbo.getColor());
                tv.setTextSize(lbo.getSize());
                BitmapInformation bi = BitmapInformationFactory.fromView(tv);
                if (bi == null) {
                    break;
                }
                bitmap = bi.getmBitmap();
                if (bitmap == null) {
                    break;
                }
                labelShape.setVao(vaIds[0]);
                // 保存位图宽高
                rslt1 = null;
                labelShape.setBitmapWidth(bitmap.getWidth());
                labelShape.setBitmapHeight(bitmap.getHeight());
                // 创建并初始化纹理坐标数据
                rslt1 = buildLabelQuad(bitmap);
                // The bitmap is recycled right after buildLabelQuad, so nothing later may read its
                // pixels; only its width and height have been kept in the shape.
                bitmap.recycle();
                labelShape.setTexture((int) rslt1[0]);
                labelShape.setNormalizedWidth(rslt1[1]);
                labelShape.setNormalizedHeight(rslt1[2]);
                // 重置绑定顶点数组
                GLES30.glBindVertexArray(0);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                GLES30.glDeleteBuffers(1, new int[]{(int) rslt1[3]}, 0);
                break;
            case 1006://多边形区域图层
                PolygonOverlayer polyo = (PolygonOverlayer) olay;
                // 初始化渲染数据
                GridShape grid = null;
                if (renderDatas.containsKey(id)) {
                    grid = (GridShape) renderDatas.get(id);
                } else {
                    grid = new GridShape();
                    grid.setOverlayerId(id);
                    renderDatas.put(id, grid);
                    grid.setType(polyo.getType());

                    List<PointF> poss = polyo.getPointFList();
                    List<PointF>  pts = new ArrayList<PointF>();
                    for (int i = 0; i < poss.size(); i++) {
                        PointF latLng = poss.get(i);
                        PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                        pts.add(pos);
                    }
                    grid.setPoints(pts);
                    // 文字位置，未设置时取多边形中心
                    PointF start = polyo.getTextPointF();
                    if (start == null) {
                        start = GeometryUtils.getPolygonCentroid(polyo.getPointFList());
                    }
                    // If no centroid can be found either, no label point is stored, and
                    // drawOverlays skips the polygon's text.
                    if (start != null) {
                        PointF pos = renderer.mapToWorld(start.x,  start.y);
                        grid.setLabelPoint(pos);
                    }
                }
                // 只进行渲染数据更新
                buildPolygonBuffers(grid, polyo);
                break;
            case 1007://圆形区域图层
                CircleOverlayer co = (CircleOverlayer) olay;
                // 初始化渲染数据
                PathShape circle = null;
                if (renderDatas.containsKey(id)) {
                    circle = (PathShape) renderDatas.get(id);
                } else {
                    circle = new PathShape();
                    circle.setOverlayerId(id);
                    circle.setType(co.getType());

                    PointF latLng = co.getPointF();
                    if (latLng == null) {
                        break;
                    }
                    // Unlike the other types, the circle shape enters renderDatas only once its
                    // centre is known. A null centre therefore leaves no entry, and
                    // rebuildVisibleOverlays and hitTestOverlay then skip the circle.
                    renderDatas.put(id, circle);
                    PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                    // buildCircleBuffers takes the fill centre from this origin and computes the
                    // rim from the overlayer's own centre and radius.
                    circle.setOrigin(pos);
                }
                // 只进行渲染数据更新
                buildCircleBuffers(circle, co);
                break;
            case 1008://标注气泡图层
                BubbleWindow bubble = (BubbleWindow) olay;
                ZoneLabel label = null;
                if (renderDatas.containsKey(id)) {
                    label = (ZoneLabel) renderDatas.get(id);
                } else {
                    label = new ZoneLabel();
                    label.setOverlayerId(id);
                    label.setType(bubble.getType());
                    // The label is registered before the position check, so a null position leaves
                    // an entry without a pivot, which rebuildVisibleOverlays skips.
                    renderDatas.put(id, label);

                    PointF latLng = bubble.getPointF();
                    if (latLng == null) {
                        break;
                    }
                    PointF pos = renderer.mapToWorld(latLng.x,  latLng.y);
                    label.setPivot(pos);
                }
                // The bitmap is supplied by the bubble overlayer itself. When it is null, no
                // vertex array or texture is made for this bubble.
                Bitmap infoBitmap = bubble.getBitmapDescriptor();
                if (infoBitmap != null) {
                    // 顶点数组初始化
                    vaIds = new int[1];
                    GLES30.glGenVertexArrays(1, vaIds, 0);
                    if (vaIds[0] == 0) {
                        Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
                    }
                    // 激活顶点数组使用
                    GLES30.glBindVertexArray(vaIds[0]);
                    label.setVao(vaIds[0]);
                    // 保存位图宽高
                    rslt1 = null;
                    label.setBitmapWidth(infoBitmap.getWidth());
                    label.setBitmapHeight(infoBitmap.getHeight());
                    // 创建并初始化纹理坐标数据
                    rslt1 = buildLabelQuad(infoBitmap);
                    label.setTexture((int) rslt1[0]);
                    label.setNormalizedWidth(rslt1[1]);
                    label.setNormalizedHeight(rslt1[2]);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);
                    GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                    GLES30.glDeleteBuffers(1, new int[]{(int) rslt1[3]}, 0);
                }
                break;
            default:
                break;
        }
    }

    //构建多边形区域图层
    private void buildPolygonBuffers(GridShape grid, PolygonOverlayer pgOLay) {
        // The world points stored by buildRenderData are used here. An empty list builds nothing,
        // not even the label.
        List<PointF> points = grid.getPoints();
        if (CollectionUtils.isEmpty(points)) {
            return;
        }
        float[] fillColor = new float[] {
                Color.red(pgOLay.getFillColor()) / 255f,
                Color.green(pgOLay.getFillColor()) / 255f,
                Color.blue(pgOLay.getFillColor()) / 255f,
                Color.alpha(pgOLay.getFillColor()) / 255f
        };
        float[] lineColor = new float[] {
                Color.red(pgOLay.getLineColor()) / 255f,
                Color.green(pgOLay.getLineColor()) / 255f,
                Color.blue(pgOLay.getLineColor()) / 255f,
                Color.alpha(pgOLay.getLineColor()) / 255f
        };
        // Each vertex takes three position floats plus four floats in each colour array. In 3D
        // mode the height is storeHeight plus a small step; in 2D mode it is 0.
        float[] pos = new float[points.size() * 3];
        float[] fillVertexColors = new float[points.size() * 4];
        float[] lineVertexColors = new float[points.size() * 4];
        int index = 0;
        for (int k = 0; k < points.size(); k++) {
            PointF pt = points.get(k);
            pos[index++] = pt.x;
            if (renderer.is3DMode()) {
                pos[index++] = MapConfig.storeHeight + 0.005f;
            } else {
                pos[index++] = 0f;
            }
            pos[index++] = pt.y;
            System.arraycopy(lineColor, 0, lineVertexColors, k * 4, 4);
            System.arraycopy(fillColor, 0, fillVertexColors, k * 4, 4);
        }
        // 多边形拆分为三角形
        List<List<Short>> pres = MapRenderUtils.triangulate(points);
        // Only the first list of the triangulation result is used as indices. A null result or
        // fewer than two lists ends the build before any buffer or vertex array is made.
        if (pres == null || pres.size() < 2) {
            Log.e("pressData", "pressData: 拆分三角形失败");
            return;
        }
        // 保存填充所需的索引数目
        grid.setFillIndexCount(pres.get(0).size());

        // 三角形顶点索引
        short[] presIndexArray = new short[pres.get(0).size()];
        // drawOverlays passes the index count saved in the shape to glDrawElements with
        // GL_TRIANGLES, so the first list holds three indices per triangle; it is copied here into
        // a short array for the index buffer.
        for (int i = 0; i < pres.get(0).size(); i++) {
            presIndexArray[i] = pres.get(0).get(i);
        }
        // 绑定点数据
        VertexBuffer cb = new VertexBuffer(fillVertexColors);
        // Three buffers are made: fill colours, line colours and positions. The position buffer is
        // bound into both the fill and the outline vertex arrays.
        VertexBuffer tb = new VertexBuffer(lineVertexColors);
        VertexBuffer pb = new VertexBuffer(pos);

        // 顶点数组初始化
        int[] vaIds = new int[1];
        GLES30.glGenVertexArrays(1, vaIds, 0);
        if (vaIds[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(vaIds[0]);
        // 保存顶点数组索引
        grid.setFillVao(vaIds[0]);

        // The fill VAO uses fillVertexColors for colour and owns the triangle index buffer; the
        // outline VAO below shares pos but takes the line colour and has no index buffer.
        cb.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 绑定三角形索引
        IndexBuffer ib = new IndexBuffer(presIndexArray);
        // The element array binding belongs to the vertex array's state, so binding it while the
        // fill vertex array is bound is what lets glDrawElements in drawOverlays find the indices.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ib.getBufferId());

        GLES30.glBindVertexArray(0); // 重置绑定顶点数组
        GLES20.glDeleteBuffers(1, new int[]{ib.getBufferId()}, 0);

        // 顶点数组初始化
        vaIds = new int[1];
        // A second vertex array for the outline, which drawOverlays draws as GL_LINE_LOOP over the
        // polygon's point count, without indices.
        GLES30.glGenVertexArrays(1, vaIds, 0);
        if (vaIds[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(vaIds[0]);
        grid.setOutlineVao(vaIds[0]);

        tb.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        // The three buffers are deleted only after both vertex arrays have recorded them.
        GLES30.glDeleteBuffers(1, new int[]{cb.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{tb.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{pb.bufferId}, 0);

        // 顶点数组初始化
        vaIds = new int[1];
        // A third vertex array holds the label quad that buildLabelQuad builds below.
        GLES30.glGenVertexArrays(1, vaIds, 0);
        if (vaIds[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(vaIds[0]);

        TextView tv1 = new TextView(renderer.getContext());
        tv1.setText(pgOLay.getDesc());
        tv1.setTextColor(pgOLay.getTextColor());
        tv1.setTextSize(pgOLay.getTextSize());
        BitmapInformation bi1 = BitmapInformationFactory.fromView(tv1);
        // When the description cannot be rendered to a bitmap, the polygon keeps its fill and
        // outline, but no label vertex array or texture is stored for it.
        if (bi1 == null) {
            return;
        }
        Bitmap bitmap = bi1.getmBitmap();
        if (bitmap == null) {
            return;
        }
        // 保存顶点数组索引
        grid.setLabelVao(vaIds[0]);
        // 保存位图宽高
        float[] rslt = null;
        // The label vertex array is still bound here, so the quad that buildLabelQuad creates is
        // recorded into it.
        grid.setBitmapWidth(bitmap.getWidth());
        grid.setBitmapHeight(bitmap.getHeight());
        // 创建并初始化纹理坐标数据
        rslt = buildLabelQuad(bitmap);
        grid.setLabelTexture((int) rslt[0]);
        grid.setNormalizedWidth(rslt[1]);
        grid.setNormalizedHeight(rslt[2]);
        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glDeleteBuffers(1, new int[]{(int) rslt[3]}, 0);
    }

    //构建圆形区域图层
    private void buildCircleBuffers(PathShape circle, CircleOverlayer co) {
        // The fill colour sits in slots 0..3 and the line colour in slots 4..7, so each per-vertex
        // colour array copies from its own offset.
        float[] rgba = new float[] {
                Color.red(co.getColor()) / 255f,
                Color.green(co.getColor()) / 255f,
                Color.blue(co.getColor()) / 255f,
                Color.alpha(co.getColor()) / 255f,
                Color.red(co.getLineColor()) / 255f,
                Color.green(co.getLineColor()) / 255f,
                Color.blue(co.getLineColor()) / 255f,
                Color.alpha(co.getLineColor()) / 255f
        };
        // There are 42 vertices: the centre plus 41 rim points for i = 0..40, where the last rim
        // point repeats the first so the ring closes.
        float[] fcts = new float[42 * 4]; // 4 floats per vertex
        float[] lcts = new float[42 * 4]; // 4 floats per vertex
        float[] verts = new float[42 * 3];
        // 原点
        int index = 0;
        verts[index++] = circle.getOrigin().x;
        // The centre sits at the rim points' height, so the fill is flat.
        verts[index++] = renderer.is3DMode() ? MapConfig.storeHeight + 0.005f : 0f;
        verts[index++] = circle.getOrigin().y;
        System.arraycopy(rgba, 0, fcts, 0, 4);
        System.arraycopy(rgba, 4, lcts, 0, 4);

        // 构建原点和圆周点集
        int count = 40;
        // The loop takes 40 steps of 2π/40 each. The radius is in map units, because it is added
        // to the map centre before mapToWorld.
        float radius = co.getRadius();

        // lineVertices holds map coordinates, centre first, and becomes the shape's points, which
        // hitTestOverlay tests against the tapped map position. fls holds the same points in world
        // coordinates and becomes the outline, whose size of 42 drawOverlays uses as the fan
        // count.
        List<PointF> lineVertices = new ArrayList<PointF>();
        List<PointF> fls = new ArrayList<PointF>();
        lineVertices.add(co.getPointF());
        fls.add(circle.getOrigin());

        for (int i = 0; i <= count; i++) {
            // angle steps 2π/40 per rim point. sin feeds x and cos feeds y, so the ring starts at
            // +y.
            float angle = i / (float) count * (float) (2 * Math.PI);
            // E.g. i = 10 gives an angle of π/2, with sin 1 and cos 0, so the point lies radius
            // map units to the right of the centre with the same y.
            float x = co.getPointF().x + radius * (float) Math.sin(angle);
            float y = co.getPointF().y + radius * (float) Math.cos(angle);
            lineVertices.add(new PointF(x, y));
            // 保存渲染顶点数据
            PointF pos = renderer.mapToWorld(x, y);
            fls.add(pos);
            verts[index++] = pos.x;
            if (renderer.is3DMode()) {
                verts[index++] = MapConfig.storeHeight + 0.005f;
            } else {
                verts[index++] = 0f;
            }
            verts[index++] = pos.y;
            // Rim point i takes colour slot i + 1, because slot 0 belongs to the centre.
            System.arraycopy(rgba, 0, fcts, (i + 1) * 4, 4);
            System.arraycopy(rgba, 4, lcts, (i + 1) * 4, 4);
        }

        // 保存渲染点集
        circle.setPoints(lineVertices);
        circle.setOutline(fls);

        // 绑定点数据
        VertexBuffer cb1 = new VertexBuffer(fcts);
        VertexBuffer tb1 = new VertexBuffer(lcts);
        VertexBuffer pb1 = new VertexBuffer(verts);

        // 顶点数组初始化
        int triangleVao[] = new int[1];
        // The fill vertex array uses the fill colours and an index buffer, and drawOverlays draws
        // it as a triangle fan with the centre first.
        GLES30.glGenVertexArrays(1, triangleVao, 0);
        if (triangleVao[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(triangleVao[0]);
        circle.setFillVao(triangleVao[0]);

        cb1.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb1.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 绑定顶点索引
        short[] indexArray = new short[42];
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = (short) i;
        }
        // The indices are simply 0..41 in order, matching the fan order of the vertex data.
        IndexBuffer ib = new IndexBuffer(indexArray);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ib.getBufferId());

        GLES30.glBindVertexArray(0); // 重置绑定顶点数组
        GLES20.glDeleteBuffers(1, new int[]{ib.getBufferId()}, 0);

        // 顶点数组初始化
        int lineVao[] = new int[1];
        // The outline vertex array shares the positions but takes the line colours. drawOverlays
        // draws it as GL_LINE_LOOP from vertex 1 with 41 vertices, so the centre is left out.
        GLES30.glGenVertexArrays(1, lineVao, 0);
        if (lineVao[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(lineVao[0]);
        circle.setOutlineVao(lineVao[0]);

        tb1.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb1.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glDeleteBuffers(1, new int[]{cb1.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{tb1.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{pb1.bufferId}, 0);

        // 顶点数组初始化
        int[] vaIds = new int[1];
        // The label vertex array is for the circle's description text. As with polygons, if the
        // text cannot be rendered, the circle keeps its fill and outline with no stored label
        // vertex array or texture.
        GLES30.glGenVertexArrays(1, vaIds, 0);
        if (vaIds[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(vaIds[0]);

        TextView tv = new TextView(renderer.getContext());
        tv.setText(co.getDesc());
        tv.setTextColor(co.getTextColor());
        tv.setTextSize(co.getTextSize());
        BitmapInformation bi = BitmapInformationFactory.fromView(tv);
        if (bi == null) {
            return;
        }
        Bitmap bitmap = bi.getmBitmap();
        if (bitmap == null) {
            return;
        }
        // 保存顶点数组索引
        circle.setLabelVao(vaIds[0]);
        // 保存位图宽高
        float[] rslt = null;
        circle.setBitmapWidth(bitmap.getWidth());
        circle.setBitmapHeight(bitmap.getHeight());
        // 创建并初始化纹理坐标数据
        rslt = buildLabelQuad(bitmap);
        circle.setLabelTexture((int) rslt[0]);
        circle.setNormalizedWidth(rslt[1]);
        circle.setNormalizedHeight(rslt[2]);
        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glDeleteBuffers(1, new int[]{(int) rslt[3]}, 0);
        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    //构建点集组合图层
    private void buildPointGroupBuffers(PolygonShape polygon, PointGroupOverlayer pgOlay) {
        // 顶点数组初始化
        int triangleVao[] = new int[1];
        GLES30.glGenVertexArrays(1, triangleVao, 0);
        if (triangleVao[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(triangleVao[0]);
        // The vertex array is stored before the empty check, so a group with no vertices keeps a
        // vertex array without attributes.
        polygon.setVao(triangleVao[0]);

        List<PointF> vertexPoints = polygon.getVertices();
        if (CollectionUtils.isEmpty(vertexPoints)) {
            return;
        }
        float[] rgba = new float[] {
                Color.red(pgOlay.getColor()) / 255f,
                Color.green(pgOlay.getColor()) / 255f,
                Color.blue(pgOlay.getColor()) / 255f,
                Color.alpha(pgOlay.getColor()) / 255f
        };
        float[] pst = new float[vertexPoints.size() * 3];
        float[] cts = new float[vertexPoints.size() * 4];
        int index = 0;
        for (int k = 0; k < vertexPoints.size(); k++) {
            PointF pt = vertexPoints.get(k);
            pst[index++] = pt.x;
            if (renderer.is3DMode()) {
                // In 3D mode the points sit exactly at storeHeight, without the small offset used
                // for polygon and circle fills.
                pst[index++] = MapConfig.storeHeight;
            } else {
                pst[index++] = 0f;
            }
            pst[index++] = pt.y;
            System.arraycopy(rgba, 0, cts, k * 4, 4);
        }

        // 绑定点数据
        VertexBuffer cb1 = new VertexBuffer(cts);
        VertexBuffer pb1 = new VertexBuffer(pst);

        // No index buffer is attached here. declutterPointGroup attaches one each time it runs,
        // and drawOverlays draws GL_POINTS through it.
        cb1.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb1.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glDeleteBuffers(1, new int[]{cb1.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{pb1.bufferId}, 0);
    }

    //构建折线图层
    private void buildLineBuffers(PolylineShape polyline, LineOverlayer lo) {
        // 顶点数组初始化
        int triangleVao[] = new int[1];
        GLES30.glGenVertexArrays(1, triangleVao, 0);
        if (triangleVao[0] == 0) {
            Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
        }
        // 激活顶点数组使用
        GLES30.glBindVertexArray(triangleVao[0]);
        // As for point groups, the vertex array is stored before the empty check. drawOverlays
        // draws it as GL_LINE_STRIP with the overlayer's point count, since one world point was
        // built per map point.
        polyline.setVao(triangleVao[0]);

        List<PointF> vertexPoints = polyline.getPoints();
        if (CollectionUtils.isEmpty(vertexPoints)) {
            return;
        }
        float[] rgba = new float[] {
                Color.red(lo.getLineColor()) / 255f,
                Color.green(lo.getLineColor()) / 255f,
                Color.blue(lo.getLineColor()) / 255f,
                Color.alpha(lo.getLineColor()) / 255f
        };
        float[] pst = new float[vertexPoints.size() * 3];
        float[] cts = new float[vertexPoints.size() * 4];
        int index = 0;
        for (int k = 0; k < vertexPoints.size(); k++) {
            PointF pt = vertexPoints.get(k);
            pst[index++] = pt.x;
            if (renderer.is3DMode()) {
                pst[index++] = MapConfig.storeHeight;
            } else {
                pst[index++] = 0f;
            }
            pst[index++] = pt.y;
            System.arraycopy(rgba, 0, cts, k * 4, 4);
        }

        // 绑定点数据
        VertexBuffer cb1 = new VertexBuffer(cts);
        VertexBuffer pb1 = new VertexBuffer(pst);

        cb1.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);
        pb1.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);

        // 重置绑定顶点数组
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glDeleteBuffers(1, new int[]{cb1.bufferId}, 0);
        GLES30.glDeleteBuffers(1, new int[]{pb1.bufferId}, 0);
    }

    //创建标记矩形顶点，返回纹理ID、归一化宽高和缓冲ID
    private float[] buildLabelQuad(Bitmap bitmap) {
        // Result slots: 0 is the texture name, 1 and 2 are the normalised width and height, and 3
        // is the quad buffer name, which callers delete once their vertex array is unbound.
        float[] rslt = new float[5];

        float normalizedWidth = 0, normalizedHeight = 0;
        // Size is normalized by the longer view side so labels keep their pixel aspect. E.g. a
        // 200×50 bitmap in a 1080×1920 view gives 0.104×0.026.
        if (viewWidth > viewHeight) {
            normalizedWidth = (float) bitmap.getWidth() / viewWidth;
            normalizedHeight = (float) bitmap.getHeight() / viewWidth;
        } else if (viewHeight > 0) {
            normalizedWidth = (float) bitmap.getWidth() / viewHeight;
            normalizedHeight = (float) bitmap.getHeight() / viewHeight;
        }
        // Uploading the bitmap as a texture needs the current GL context.
        rslt[0] = TextureLoader.loadTexture(bitmap);
        rslt[1] = normalizedWidth;
        rslt[2] = normalizedHeight;
        // The quad spans -w/2..w/2 across and 0..h upward, so its anchor is the bottom centre and
        // the label stands above its map point, with UV row 0 at the top edge. The corners run
        // top-left, top-right, bottom-right, bottom-left, which GL_TRIANGLE_FAN turns into two
        // triangles.
        float[] vertices = {
                // Positions    // UV coords
                -normalizedWidth / 2f, normalizedHeight,    0.0f, 0.0f,
                normalizedWidth / 2f, normalizedHeight,     1.0f, 0.0f,
                normalizedWidth / 2f, 0,                    1.0f, 1.0f,
                -normalizedWidth / 2f, 0,                   0.0f, 1.0f
        };

        // 绑定点数据
        VertexBuffer rb1 = new VertexBuffer(vertices);
        // The buffer is interleaved with a 16-byte stride: two position floats at offset 0 and two
        // texture coordinates at offset 8. Both attributes are recorded into the vertex array the
        // caller has bound.
        rb1.bindAttribute(0, renderer.getShaderProgram().positionLocation, 2, 4 * Float.BYTES);
        rb1.bindAttribute(2 * Float.BYTES, renderer.getShaderProgram().coordinatesLocation, 2, 4 * Float.BYTES);
        rslt[3] = rb1.bufferId;
        return rslt;
    }

    // 移除图元
    public synchronized void removeOverlayer(Overlayer olay) {
        // Removal frees GL objects, so like adding it must run on the GL thread.
        unregisterOverlayer(olay);
    }

    // 移除图元集
    public synchronized void removeOverlayers(List<? extends Overlayer> olays) {
        if (CollectionUtils.isEmpty(olays)) {
            return;
        }
        for (int i = 0; i < olays.size(); i++) {
            unregisterOverlayer(olays.get(i));
        }
    }

    // 清除图元
    public synchronized void clearOverlays() {
        // All overlayers are cleared and each shape's GL objects are freed; the point groups from
        // setPointGroups are not touched.
        overlayLayers.clear();
        visibleOverlays.clear();
        for (String id : renderDatas.keySet()) {
            ShapeBase shape = renderDatas.get(id);
            releaseShape(shape);
        }
        renderDatas.clear();
    }

    // 取消注册图元
    private void unregisterOverlayer(Overlayer olay) {
        if (olay == null) {
            return;
        }
        // A null overlayer or an empty id is ignored. Otherwise the id is removed from the visible
        // list, from its layer bucket and from renderDatas, and its GL objects are freed. The
        // layer bucket stays in overlayLayers even when it becomes empty.
        String id = olay.getId();
        if (CollectionUtils.isEmpty(id)) {
            return;
        }
        // 可见图元中去掉
        visibleOverlays.remove(id);
        // 将图元从对应图层中去掉
        if (overlayLayers.containsKey(olay.getLayer())) {
            overlayLayers.get(olay.getLayer()).remove(id);
        }
        ShapeBase shape = renderDatas.get(olay.getId());
        releaseShape(shape);
        renderDatas.remove(id);
    }

    /**
     * Frees what buildRenderData and the type builders stored, keyed by the same type codes. Must
     * run on the GL thread.
     */
    private static void releaseShape(ShapeBase shape) {
        if (shape == null) {
            return;
        }
        // The code read here was copied from the overlayer at build time, so each case casts to
        // the shape class that buildRenderData made for that code.
        switch (shape.getType()) {
        case 1008: // 标注气泡
            ZoneLabel zoneLabel = (ZoneLabel) shape;
            GLES30.glDeleteTextures(1, new int[]{zoneLabel.getTexture()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{zoneLabel.getVao()}, 0);
            break;
        case 1004: // 点集组合
            PolygonShape polygonShape =
                    (PolygonShape) shape;
            GLES30.glDeleteVertexArrays(1, new int[]{polygonShape.getVao()}, 0);
            break;
        case 1005: // 文本
            ZoneBox zoneBox = (ZoneBox) shape;
            GLES30.glDeleteTextures(1, new int[]{zoneBox.getTexture()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{zoneBox.getVao()}, 0);
            break;
        case 1006: // 多边形区域
            GridShape gridShape = (GridShape) shape;
            // A polygon owns one label texture and three vertex arrays: fill, label and outline.
            GLES30.glDeleteTextures(1, new int[]{gridShape.getLabelTexture()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{gridShape.getFillVao()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{gridShape.getLabelVao()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{gridShape.getOutlineVao()}, 0);
            break;
        case 1003: // 标记
            ZoneMarker markerShape = (ZoneMarker) shape;
            GLES30.glDeleteTextures(1, new int[]{markerShape.getTexture()}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{markerShape.getVao()}, 0);
            break;
        case 1007: // 圆形区域
            PathShape pathShape = (PathShape) shape;
            // A circle owns three vertex arrays, deleted here in one call, plus its label texture.
            GLES30.glDeleteVertexArrays(3, new int[]{pathShape.getFillVao(), pathShape.getOutlineVao(), pathShape.getLabelVao()}, 0);
            GLES30.glDeleteTextures(1, new int[]{pathShape.getLabelTexture()}, 0);
            break;
        case 1001: // 点位
            PointShape pointShape = (PointShape) shape;
            GLES30.glDeleteVertexArrays(1, new int[]{pointShape.getVao()}, 0);
            break;
        case 1002: // 折线
            PolylineShape polylineShape = (PolylineShape) shape;
            GLES30.glDeleteVertexArrays(1, new int[]{polylineShape.getVao()}, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Does the same cleanup as clearOverlays and also frees the point-group vertex arrays and
     * clears the groups.
     */
    @Override
    public void release() {
        // 清除图层
        if (overlayLayers != null) {
            overlayLayers.clear();
        }
        if (visibleOverlays != null) {
            visibleOverlays.clear();
        }
        for (String id : renderDatas.keySet()) {
            ShapeBase shape = renderDatas.get(id);
            releaseShape(shape);
        }
        renderDatas.clear();

        releaseVertexArrays();
    }


    /**
     * Always returns false, so taps given as a MotionEvent are not consumed here; tap handling
     * works in normalised device coordinates instead.
     */
    @Override
    public boolean onTap(MotionEvent e) {
        return false;
    }

    // 点击命中检测，参数为归一化设备坐标
    @Override
    public boolean onTap(float x, float y) {
        // Converts NDC to pixels, with y flipped because screen y grows downwards; e.g. (0.5,
        // -0.5) on a 1080×1920 view gives (810, 1440).
        float sx = (x + 1f) * 0.5f * mapView.getWidth();
        float sy = (1f - y) * 0.5f * mapView.getHeight();
        PointF screenPos = new PointF(sx, sy);

        float[] invVp = new float[16];
        // Inverting the current MVP lets the tap be turned into a world ray; the ray is then hit
        // against the plane the shapes lie on (storeHeight in 3D mode, 0 in 2D) to get a map position.
        Matrix.invertM(invVp, 0, renderer.getMvpMatrix(), 0);
        Ray ray = MapRenderUtils.unprojectRay(x, y, invVp);

        float[] worldPos = MapRenderUtils.rayPlaneIntersect(
                new float[] {0, 1, 0},//法线向量
                new float[] {0, renderer.is3DMode() ? MapConfig.storeHeight : 0, 0},//平面的原点
                new float[] {ray.direction.x, ray.direction.y, ray.direction.z},//射线的方向向量
                new float[] {ray.origin.x, ray.origin.y, ray.origin.z}//射线的原点
        );

        // World x and z, which are indices 0 and 2 of the intersection, map back to map x and y.
        PointF mapPos = renderer.worldToMap(worldPos[0], worldPos[2]);
        // The loop walks a copy of the visible list taken at the start of the tap.
        List<Overlayer> overlays = new ArrayList<>();
        overlays.addAll(visibleOverlays.values());
        if (responseEnabled && !CollectionUtils.isEmpty(overlays)) {
            // Reverse order tests the overlayer drawn last, which is the one on top, first, and
            // the first hit ends the search.
            for (int i = overlays.size() - 1; i >= 0; i--) {//逆序遍历图层
                Overlayer overlayer = overlays.get(i);
                if (!overlayer.isResponseListener()) {
                    continue;
                }

                OverlayerClickListener listener = overlayer.getClickListener();
                // Overlayers without a click listener are not hit-tested at all, so a tap falls
                // through them to the ones below.
                if (listener != null) {
                    boolean isHit = hitTestOverlay(overlayer, screenPos, mapPos);
                    if (isHit) {
                        // The click is sent as a message through the renderer's event handler,
                        // which is given the listener first. This method returns true without
                        // calling the listener itself.
                        MapEventHandler handler = renderer.getEventHandler();
                        handler.setOverlayerClickListener(listener);
                        handler.sendMessage(
                                handler.obtainMessage(MapEventHandler.MSG_OVERLAYER_CLICK, overlayer));//传递到图元的监听器
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    // 长按命中检测，参数为归一化设备坐标
    @Override
    public boolean onLongPress(float x, float y) {
        // The same NDC-to-pixel conversion as in onTap is used, and this pixel position also
        // becomes the drag's starting point.
        float sx = (x + 1f) * 0.5f * mapView.getWidth();
        float sy = (1f - y) * 0.5f * mapView.getHeight();
        PointF screenPos = new PointF(sx, sy);

        float[] invVp = new float[16];
        Matrix.invertM(invVp, 0, renderer.getMvpMatrix(), 0);
        Ray ray = MapRenderUtils.unprojectRay(x, y, invVp);

        float[] worldPos = null;
        // The plane is at storeHeight in 3D mode and at 0 in 2D mode, the same plane onTap uses.
        if (renderer.is3DMode()) {
            worldPos = MapRenderUtils.rayPlaneIntersect(
                    new float[] {0, 1, 0},//法线向量
                    new float[] {0, MapConfig.storeHeight, 0},//平面的原点
                    new float[] {ray.direction.x, ray.direction.y, ray.direction.z},//射线的方向向量
                    new float[] {ray.origin.x, ray.origin.y, ray.origin.z}//射线的原点
            );
        } else {
            worldPos = MapRenderUtils.rayPlaneIntersect(
                    new float[] {0, 1, 0},//法线向量
                    new float[] {0, 0, 0},//平面的原点
                    new float[] {ray.direction.x, ray.direction.y, ray.direction.z},//射线的方向向量
                    new float[] {ray.origin.x, ray.origin.y, ray.origin.z}//射线的原点
            );
        }

        PointF mapPos = renderer.worldToMap(worldPos[0], worldPos[2]);
        List<Overlayer> overlays = new ArrayList<>();
        overlays.addAll(visibleOverlays.values());
        if (responseEnabled && !CollectionUtils.isEmpty(overlays)) {
            for (int i = overlays.size() - 1; i >= 0; i--) {//逆序遍历图层
                Overlayer overlayer = overlays.get(i);
                if (!overlayer.isResponseListener()) {
                    continue;
                }
                OverlayerLongPressListener listener = overlayer.getLongPressListener();
                // Only types 1001, 1003, 1005, 1007 and 1008 can be draggable, so lines, point
                // groups and polygons never start a drag.
                boolean draggable = false;
                switch (overlayer.getType()) {
                    case 1003:
                        draggable = ((BitmapOverlayer) overlayer).isDraggable();
                        break;
                    case 1001:
                        draggable = ((PointOverlayer) overlayer).isDraggable();
                        break;
                    case 1005:
                        draggable = ((TextOverlayer) overlayer).isDraggable();
                        break;
                    case 1007:
                        draggable = ((CircleOverlayer) overlayer).isDraggable();
                        break;
                    case 1008:
                        draggable = ((BubbleWindow) overlayer).isDraggable();
                        break;
                    default:
                        break;
                }
                // An overlayer is tested only if it has a long-press listener or is draggable;
                // with neither, the press passes on to the next overlayer.
                if (listener == null && !draggable) {
                    continue;
                }
                boolean isHit = hitTestOverlay(overlayer, screenPos, mapPos);
                if (isHit) {
                    // 可拖拽或有长按监听时传递长按事件
                    MapEventHandler handler = renderer.getEventHandler();
                    // When the overlayer is only draggable, a null listener is handed to the
                    // handler along with the message.
                    handler.setOverlayerLongPressListener(listener);
                    handler.sendMessage(
                            handler.obtainMessage(MapEventHandler.MSG_OVERLAYER_LONG_PRESS, overlayer));
                    if (draggable) {
                        // 启动拖拽模式: the view sends the moves to onDragMove while in mode 3.
                        dragging = true;
                        draggedOverlayer = overlayer;
                        // The press position in pixels is the reference from which the first
                        // onDragMove measures its move.
                        lastX = sx;
                        lastY = sy;
                        mapView.setTouchMode(3);
                        if (dragListener != null) {
                            dragListener.onOverlayerDragStart(draggedOverlayer);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDragMove(MotionEvent e) {
        // Touch mode 3 is the state in which a drag move is applied: the overlayer moves by the
        // map distance the finger moved, and the listener is told of it.
        if (dragging && mapView.getTouchMode() == 3) {
            // Both the previous and the current finger position are mapped to map coordinates, and
            // their difference is the move in map units. E.g. map points (100, 50) and then (103,
            // 48) give a delta of (3, -2), which offset adds to the overlayer's point.
            PointF from = screenToMap(lastX, lastY);
            PointF to = screenToMap(e.getX(), e.getY());
            float deltaX = to.x - from.x;
            float deltaY = to.y - from.y;
            switch (draggedOverlayer.getType()) {
                case 1003:{
                    PointF pos = ((BitmapOverlayer) draggedOverlayer).getPointF();
                    pos.offset(deltaX, deltaY);
                    // lastX and lastY advance only once a move has been applied, so the next delta
                    // is measured from this event.
                    lastX = e.getX();
                    lastY = e.getY();
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(draggedOverlayer);
                    }
                }
                break;
                case 1001: {
                    PointF pos = ((PointOverlayer) draggedOverlayer).getPointF();
                    pos.offset(deltaX, deltaY);
                    lastX = e.getX();
                    lastY = e.getY();
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(draggedOverlayer);
                    }
                }
                break;
                case 1008: {
                    PointF pos = ((BubbleWindow) draggedOverlayer).getPointF();
                    pos.offset(deltaX, deltaY);
                    lastX = e.getX();
                    lastY = e.getY();
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(draggedOverlayer);
                    }
                }
                break;
                case 1007: {
                    PointF pos = ((CircleOverlayer) draggedOverlayer).getPointF();
                    pos.offset(deltaX, deltaY);
                    lastX = e.getX();
                    lastY = e.getY();
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(draggedOverlayer);
                    }
                }
                break;
                case 1005: {
                    PointF pos = ((TextOverlayer) draggedOverlayer).getPointF();
                    pos.offset(deltaX, deltaY);
                    lastX = e.getX();
                    lastY = e.getY();
                    if (dragListener != null) {
                        dragListener.onOverlayerDrag(draggedOverlayer);
                    }
                }
                break;
                default:
                    break;
            }
            // The shape keeps the world position it was built at, so it is built again there.
            releaseShape(renderDatas.remove(draggedOverlayer.getId()));
            // buildRenderData converts the moved point to world space again, and refreshMap asks
            // for a redraw at the new position.
            buildRenderData(draggedOverlayer);
            mapView.refreshMap();
        }
    }

    /**
     * 结束拖拽操作并恢复地图状态
     */
    public void endDrag() {
        // Resets the drag state and returns the view to touch mode 0, the mode in which
        // drawOverlays re-filters point groups.
        dragging = false;
        lastX = 0;
        lastY = 0;
        mapView.setTouchMode(0);
        if (dragListener != null) {
            // draggedOverlayer is not cleared, so the listener gets the last dragged overlayer, or
            // null if nothing has been dragged since start().
            dragListener.onOverlayerDragEnd(draggedOverlayer);
        }
        mapView.refreshMap();
    }

    // 屏幕像素点在覆盖物高度平面上对应的地图坐标
    private PointF screenToMap(float sx, float sy) {
        // Pixels are turned back into NDC, the inverse of onTap's mapping; e.g. (540, 960) on a
        // 1080×1920 view gives (0, 0).
        float[] invVp = new float[16];
        Matrix.invertM(invVp, 0, renderer.getMvpMatrix(), 0);
        Ray ray = MapRenderUtils.unprojectRay(sx / mapView.getWidth() * 2f - 1f, 1f - sy / mapView.getHeight() * 2f, invVp);
        float[] worldPos = MapRenderUtils.rayPlaneIntersect(new float[] {0, 1, 0}, new float[] {0, MapConfig.storeHeight, 0},
                new float[] {ray.direction.x, ray.direction.y, ray.direction.z}, new float[] {ray.origin.x, ray.origin.y, ray.origin.z});
        return renderer.worldToMap(worldPos[0], worldPos[2]);
    }

    /**
     * An overlayer is tested in one of two spaces: circles and polygons by whether the tapped map
     * position lies inside their outline, and the rest by screen pixels around their projected
     * position. Only overlayers that are visible and have render data can be hit.
     */
    private boolean hitTestOverlay(Overlayer overlayer, PointF screenPos, PointF mapPos) {
        if (overlayer == null) {
            return false;
        }
        if (!visibleOverlays.containsKey(overlayer.getId())) {
            return false;
        }
        if (!renderDatas.containsKey(overlayer.getId())) {
            return false;
        }
        switch (overlayer.getType()) {
            case 1007: {// 圆形区域
                // The circle's shape points are map coordinates, the centre followed by 41 rim
                // points, so they are compared directly with the tapped map position.
                List<PointF> route = ((PathShape) renderDatas.get(overlayer.getId())).getPoints();
                if (CollectionUtils.isEmpty(route)) {
                    return false;
                }
                if (GeometryUtils.isPointInPolygon(mapPos, route)) {
                    return true;
                }
            }
            break;
            case 1008: {// 气泡
                BubbleWindow bubble = (BubbleWindow) overlayer;
                ZoneLabel label = (ZoneLabel) renderDatas.get(bubble.getId());

                PointF latLng = label.getPivot();
                if (latLng == null) {
                    break;
                }
                int hitWidth = label.getBitmapWidth();
                int hitHeight = label.getBitmapHeight();

                // The pivot is projected to pixels, moved by the bubble's offsets and raised by
                // half the bitmap height, so the box spans from the pivot up to one bitmap height
                // above it. E.g. a 100×40 bitmap at (500, 800) with no offset gives (450, 760,
                // 550, 800); halves use integer division, so odd sizes round down.
                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y, renderer.getMvpMatrix(), mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());
                pos.x += bubble.getxOffset();
                pos.y -= hitHeight / 2;
                pos.y += bubble.getyOffset();

                RectF rect = new RectF(
                        pos.x - hitWidth / 2,
                        pos.y - hitHeight / 2,
                        pos.x + hitWidth / 2,
                        pos.y + hitHeight / 2);

                if (GeometryUtils.isPointInRect(screenPos, rect)) {
                    return true;
                }
            }
            break;
            case 1002: {// 折线

                LineOverlayer line = (LineOverlayer) overlayer;

                List<PointF> route = ((PolylineShape) renderDatas.get(overlayer.getId())).getPoints();
                if (CollectionUtils.isEmpty(route) || route.size() < 2) {
                    return false;
                }

                // 线宽超过40时取一半，否则用最小热区
                float lineRange = line.getWidth();
                // E.g. a width of 60 gives a 30-pixel range, and a width of 30 gives minHitSize,
                // 20.
                if (lineRange > 40) {
                    lineRange /=2;
                } else {
                    lineRange = minHitSize;
                }
                // distanceToPolyline projects the world route to the screen and raises each point
                // by half the range before measuring.
                float distance = distanceToPolyline(screenPos, route, renderer.getMvpMatrix(), lineRange);
                if (distance <= lineRange) {
                    return true;
                }
            }
            break;
            case 1003: {// 标记
                ZoneMarker marker = (ZoneMarker) renderDatas.get(overlayer.getId());

                PointF latLng = marker.getAnchor();
                int hitWidth = marker.getBitmapWidth();
                int hitHeight = marker.getBitmapHeight();

                // This is the same box as for a bubble but without offsets: it spans from the
                // projected anchor up one bitmap height, matching the quad, which stands above its
                // point.
                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y, renderer.getMvpMatrix(), mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());
                pos.y -= hitHeight / 2;

                RectF rect = new RectF(
                        pos.x - hitWidth / 2,
                        pos.y - hitHeight / 2,
                        pos.x + hitWidth / 2,
                        pos.y + hitHeight / 2);

                if (GeometryUtils.isPointInRect(screenPos, rect)) {
                    return true;
                }
            }
            break;
            case 1001: {// 点
                PointOverlayer point = (PointOverlayer) overlayer;

                PointF latLng = point.getPointF();
                if (latLng == null) {
                    return false;
                }
                // 触控范围取点半径，不小于最小热区
                float pointRadius = point.getRadius();
                // The range is the point's radius but never less than minHitSize. E.g. a radius of
                // 30 with the centre projected to (200, 300) raises the anchor to (200, 285), and
                // taps within 30 pixels of that hit.
                float maxRange = pointRadius > minHitSize ? pointRadius : minHitSize;

                PointF pos = ((PointShape) renderDatas.get(overlayer.getId())).getCenter();

                PointF anchor = GeometryUtils.transformPoint(pos.x,
                        pos.y, renderer.getMvpMatrix(), mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());
                anchor.y -= maxRange / 2;

                float touchRadius = GeometryUtils.distance(screenPos, anchor);

                if (touchRadius <= maxRange) {
                    return true;
                }
            }
            break;
            case 1005: {// 文本

                // Text uses the same box rule as a marker, built around the centroid stored in its
                // shape.
                ZoneBox box = ((ZoneBox) renderDatas.get(overlayer.getId()));

                PointF latLng = box.getCentroid();

                int hitWidth = box.getBitmapWidth();
                int hitHeight = box.getBitmapHeight();

                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y, renderer.getMvpMatrix(), mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());
                pos.y -= hitHeight / 2;

                RectF rect = new RectF(
                        pos.x - hitWidth / 2,
                        pos.y - hitHeight / 2,
                        pos.x + hitWidth / 2,
                        pos.y + hitHeight / 2);

                if (GeometryUtils.isPointInRect(screenPos, rect)) {
                    return true;
                }
            }
            break;
            case 1004: {// 点集
                PolygonShape polygon = (PolygonShape) renderDatas.get(overlayer.getId());
                List<PointF> vertices = polygon.getVertices();

                if (CollectionUtils.isEmpty(vertices)) {
                    return false;
                }
                // 只检测当前显示的点
                List<Short> indexes = polygon.getIndexes();
                // Only the indexes chosen by the last declutterPointGroup run form the route, so
                // hidden points cannot be hit. Consecutive shown points are treated as segments,
                // and a hit must be within minHitSize pixels.
                List<PointF> route = new ArrayList<PointF>();
                for (int i = 0; i < indexes.size(); i++) {
                    route.add(vertices.get(indexes.get(i).shortValue()));
                }
                if (distanceToPolyline(screenPos, route, renderer.getMvpMatrix(), minHitSize) <= minHitSize) {
                    return true;
                }
            }
            break;
            case 1006: {// 面

                PolygonOverlayer poly = (PolygonOverlayer) overlayer;

                // Polygons test the overlayer's own map points, not the world points kept in the
                // shape, against the tapped map position.
                List<PointF> route = poly.getPointFList();

                if (CollectionUtils.isEmpty(route)) {
                    return false;
                }
                if (GeometryUtils.isPointInPolygon(mapPos, route)) {
                    return true;
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void start() {
        // Resets everything to an empty state: overlayers, shapes, drag state and point groups are
        // cleared, and fresh filter maps are made, which drawing a point-group overlayer needs.
        if (overlayLayers != null) {
            overlayLayers.clear();
        }
        if (visibleOverlays != null) {
            visibleOverlays.clear();
        }
        for (String id : renderDatas.keySet()) {
            ShapeBase shape = renderDatas.get(id);
            releaseShape(shape);
        }
        renderDatas.clear();

        dragging = false;
        lastX = 0;
        lastY = 0;
        draggedOverlayer = null;

        this.filterBackups = new HashMap<String, Float>();
        this.savedPoints = new HashMap<String, List<PointF>>();
        releaseVertexArrays();
    }

    @Override
    public void draw(Canvas canvas, android.graphics.Matrix transformMatrix, float zoom, float rotation) {

    }

    //绘制点位组及可见图元
    public void drawOverlays(float[] vMatrix, float maxDensity, float pitch, float yaw, Camera camera) {
        // Nothing is drawn until the renderer has a shader program.
        if (renderer.getShaderProgram() == null) {
            return;
        }

        GLES30.glUseProgram(renderer.getShaderProgram().program);//使用着色器程序
        // vMatrix is uploaded as the combined matrix for all world-space shapes; the label cases
        // later replace it with their own matrix.
        GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, vMatrix, 0);

        //绘制点位组
        if (!CollectionUtils.isEmpty(vertexArrayIds)
                && !CollectionUtils.isEmpty(pointGroups)) {

            // 开启深度测试
            if (renderer.is3DMode()) {
                // Depth testing is switched on only for the point-group pass in 3D mode and is
                // switched off again afterwards.
                GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            }

            for (int i = 0; i < vertexArrayIds.size(); i++) {
                GLES30.glBindVertexArray(vertexArrayIds.get(i));
                // Lines are 10 sp wide, converted to pixels.
                GLES30.glLineWidth(PaintHelper.spToPx(renderer.getContext(), 10));
                GLES30.glDrawArrays(GLES30.GL_LINE_STRIP, 0, pointGroups.get(i).size());

                // With the point flag on, the same vertices are drawn again as dots of
                // outlineWidth sp at every vertex of the line, and the flag is cleared afterwards.
                GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 1.0f);
                GLES20.glUniform1f(renderer.getShaderProgram().pointSizeLocation, PaintHelper.spToPx(renderer.getContext(), outlineWidth));
                GLES30.glDrawArrays(GLES30.GL_POINTS, 0, pointGroups.get(i).size());
                GLES30.glBindVertexArray(0);
                GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 0.0f);

                // 使用vertexArrays绘制线段上的标记
                List<Integer> tickCounts = new ArrayList<Integer>();
                // Tick geometry is rebuilt on every frame from the current density: tick length is
                // maxDensity * 0.2 and spacing is maxDensity * 15, e.g. density 3 gives 0.6-long
                // ticks every 45 map units. Each vertex array is deleted once drawn.
                List<Integer> tickVaoIds = buildLineSegmentBuffers(
                        (maxDensity * 0.2f), maxDensity * 15, pointGroups.get(i), tickCounts);
                if (tickVaoIds != null && tickVaoIds.size() > 0) {
                    int segmentIndex = 0;
                    for (int k = 0; k < tickVaoIds.size(); k++) {
                        int id = tickVaoIds.get(k);
                        GLES30.glBindVertexArray(id);
                        GLES30.glLineWidth(2);
                        // Each tick is two GL_LINES segments (four vertices), so the count is the
                        // segment's tick number times 4; tickCounts runs in step with
                        // tickVaoIds because both get one entry per segment.
                        GLES30.glDrawArrays(GLES30.GL_LINES, 0, tickCounts.get(segmentIndex) * 4);
                        GLES30.glBindVertexArray(0);
                        // Tick vertex arrays are made fresh each frame, so each one is deleted
                        // right after it is drawn.
                        GLES30.glDeleteVertexArrays(1, new int[]{id}, 0);
                        segmentIndex++;
                    }
                }
            }
            // 关闭深度测试
            if (renderer.is3DMode()) {
                GLES30.glDisable(GLES30.GL_DEPTH_TEST);
            }
        }

        //绘制可见图元
        if (CollectionUtils.isEmpty(visibleOverlays)) {
            return;
        }
        List<Overlayer> overlays = new ArrayList<Overlayer>();
        overlays.addAll(visibleOverlays.values());
        // The label cases upload their own mvpMatrix, so the view matrix is uploaded again at the
        // start of each overlayer; otherwise a shape drawn after a label would use the label's
        // matrix.
        for (Overlayer overlayer : overlays) {
            // 每个图元先恢复视图矩阵
            GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, vMatrix, 0);

            if (overlayer == null) {
                continue;
            }
            switch (overlayer.getType()) {
                case 1007: {//圆形区域
                    CircleOverlayer circle = (CircleOverlayer) overlayer;
                    PathShape path = (PathShape) renderDatas.get(overlayer.getId());

                    //绘制圆形填充
                    GLES30.glBindVertexArray(path.getFillVao());
                    // The fan count is the outline size, 42: the centre and 41 rim points, the
                    // last of which closes the ring.
                    GLES30.glDrawElements(GLES30.GL_TRIANGLE_FAN, path.getOutline().size(), GLES30.GL_UNSIGNED_SHORT, 0);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);

                    //绘制圆形边线
                    GLES30.glBindVertexArray(path.getOutlineVao());
                    GLES30.glLineWidth(circle.getLineWidth());
                    // Starting at vertex 1 with 41 vertices leaves the centre out of the outline
                    // loop.
                    GLES30.glDrawArrays(GLES30.GL_LINE_LOOP, 1, path.getOutline().size() - 1);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);

                    //绘制文字
                    if (path.getOrigin() != null) {
                        //开启位图混合
                        GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);

                        // 创建变换矩阵便于对文字进行平移和缩放
                        computeLabelMatrix(camera, vMatrix, yaw, pitch, path.getOrigin().x, path.getNormalizedHeight() / 2, path.getOrigin().y);
                        // 将新的矩阵传递到着色器中
                        GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                        // 绑定位图纹理
                        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                        // The label texture is bound on texture unit 1, and the sampler uniform is
                        // pointed at unit 1.
                        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, path.getLabelTexture());
                        // 指定纹理单元
                        GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
                        // 再绑定纹理ID
                        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, path.getLabelTexture());
                        // 激活顶点数组使用
                        GLES30.glBindVertexArray(path.getLabelVao());
                        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
                        // 重置绑定顶点数组
                        GLES30.glBindVertexArray(0);

                        //关闭位图混合
                        GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
                    }
                }
                break;
                case 1001: {
                    PointOverlayer point = (PointOverlayer) overlayer;
                    PointShape pointShape = (PointShape) renderDatas.get(overlayer.getId());

                    GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 1.0f);//开启点绘制
                    // The overlayer's radius value is used directly as the point size, so the
                    // drawn size and the hit range, the larger of the radius and minHitSize,
                    // follow the same number.
                    GLES20.glUniform1f(renderer.getShaderProgram().pointSizeLocation, point.getRadius());//设置点尺寸
                    //绘制圆点
                    GLES30.glBindVertexArray(pointShape.getVao());
                    GLES30.glDrawArrays(GLES30.GL_POINTS, 0, 1);
                    GLES30.glBindVertexArray(0);
                    GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 0.0f);//关闭点绘制
                }
                break;
                case 1002:
                    // 绘制线段图元
                    LineOverlayer line = (LineOverlayer) overlayer;
                    PolylineShape polyline = (PolylineShape) renderDatas.get(overlayer.getId());
                    GLES30.glLineWidth(line.getWidth());
                    GLES30.glBindVertexArray(polyline.getVao());
                    // The draw count comes from the overlayer's map point list, since one vertex
                    // was built for each of its points.
                    GLES30.glDrawArrays(GLES30.GL_LINE_STRIP, 0, line.getPointFList().size());
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);
                    break;
                case 1003:
                    //渲染标记图层
                    GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                    // 指定用于组合像素的方程式
                    GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
                    BitmapOverlayer markerOverlayer = (BitmapOverlayer) overlayer;
                    ZoneMarker zoneMarker = (ZoneMarker) renderDatas.get(markerOverlayer.getId());
                    //开启位图混合
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);

                    // 创建变换矩阵便于对位图进行平移和缩放
                    computeLabelMatrix(camera, vMatrix, yaw, pitch, zoneMarker.getAnchor().x, zoneMarker.getNormalizedHeight() / 2, zoneMarker.getAnchor().y);

                    // 将新的矩阵传递到着色器中
                    GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                    // 绑定位图纹理
                    GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, zoneMarker.getTexture());
                    // 指定纹理单元
                    GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
                    // 再绑定纹理ID
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, zoneMarker.getTexture());

                    // 激活顶点数组使用
                    GLES30.glBindVertexArray(zoneMarker.getVao());
                    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);

                    //关闭位图混合
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
                    // Markers are blended with a source factor of ONE, the usual choice for
                    // colours already multiplied by alpha. The SRC_ALPHA factor is restored here
                    // so that later shapes blend as before.
                    GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                    break;
                case 1004:
                    PointGroupOverlayer pointGroup = (PointGroupOverlayer) overlayer;
                    PolygonShape polygon =
                            (PolygonShape) renderDatas.get(pointGroup.getId());

                    // Point groups are re-filtered only in touch mode 0; during gestures, the last
                    // index buffer is drawn as it is.
                    if (mapView.getTouchMode() == 0) {
                        // The first filter seen for an id is saved and used on every later pass,
                        // until start() makes a new map.
                        if (!filterBackups.containsKey(pointGroup.getId())) {
                            filterBackups.put(pointGroup.getId(), pointGroup.getFilter());
                        }
                        savedPoints.put(pointGroup.getId(), null);

                        // 重新筛选显示的点
                        declutterPointGroup(filterBackups.get(pointGroup.getId()), pointGroup, polygon);
                        pointGroup.restore();
                    }

                    GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 1.0f);
                    GLES20.glUniform1f(renderer.getShaderProgram().pointSizeLocation, pointGroup.getRadius());
                    GLES30.glBindVertexArray(polygon.getVao());
                    // Only the shownCount indices chosen by declutterPointGroup are drawn.
                    GLES30.glDrawElements(GLES30.GL_POINTS, polygon.getShownCount(), GLES30.GL_UNSIGNED_SHORT, 0);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);
                    GLES20.glUniform1f(renderer.getShaderProgram().isPointLocation, 0.0f);
                    break;
                case 1005:
                    //渲染文本
                    TextOverlayer labelOverlayer = (TextOverlayer) overlayer;
                    ZoneBox labelShape = (ZoneBox) renderDatas.get(labelOverlayer.getId());
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);

                    // 创建变换矩阵便于对文字进行平移和缩放
                    computeLabelMatrix(camera, vMatrix, yaw, pitch, labelShape.getCentroid().x, labelShape.getNormalizedHeight() / 2, labelShape.getCentroid().y);

                    // 将新的矩阵传递到着色器中
                    GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                    // 绑定位图纹理
                    GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, labelShape.getTexture());
                    // 指定纹理单元
                    GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
                    // 再绑定纹理ID
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, labelShape.getTexture());

                    // 激活顶点数组使用
                    GLES30.glBindVertexArray(labelShape.getVao());
                    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);

                    //关闭位图混合
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
                    break;
                case 1006:
                    PolygonOverlayer polygonOverlayer = (PolygonOverlayer) overlayer;
                    GridShape grid = (GridShape) renderDatas.get(polygonOverlayer.getId());
                    //渲染多边形填充
                    GLES30.glBindVertexArray(grid.getFillVao());
                    // The fill count is the number of triangle indices saved in
                    // buildPolygonBuffers.
                    GLES30.glDrawElements(GLES30.GL_TRIANGLES, grid.getFillIndexCount(), GLES30.GL_UNSIGNED_SHORT, 0);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);
                    //渲染边线
                    GLES30.glBindVertexArray(grid.getOutlineVao());
                    GLES30.glLineWidth(polygonOverlayer.getWidth());
                    GLES30.glDrawArrays(GLES30.GL_LINE_LOOP, 0, polygonOverlayer.getPointFList().size());
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);

                    if (grid.getLabelPoint() != null) {
                        //渲染文字
                        GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);
                        // computeLabelMatrix uses the half normalised height only when it measures
                        // the camera distance; the quad itself is placed at the plane height.
                        computeLabelMatrix(camera, vMatrix, yaw, pitch, grid.getLabelPoint().x, grid.getNormalizedHeight() / 2, grid.getLabelPoint().y);
                        // 将新的矩阵传递到着色器中
                        GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                        // 绑定位图纹理
                        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, grid.getLabelTexture());
                        // 指定纹理单元
                        GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
                        // 再绑定纹理ID
                        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, grid.getLabelTexture());
                        // 激活顶点数组使用
                        GLES30.glBindVertexArray(grid.getLabelVao());
                        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
                        // 重置绑定顶点数组
                        GLES30.glBindVertexArray(0);
                        GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
                    }
                    break;
                case 1008:
                    //渲染气泡
                    BubbleWindow bubbleWindow = (BubbleWindow) overlayer;
                    ZoneLabel zoneLabel = (ZoneLabel) renderDatas.get(bubbleWindow.getId());

                    // 开启位图混合
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);

                    // 创建变换矩阵便于对位图进行平移和缩放
                    computeLabelMatrix(camera, vMatrix, yaw, pitch,
                            zoneLabel.getPivot().x, zoneLabel.getNormalizedHeight() / 2, zoneLabel.getPivot().y);

                    // 将新的矩阵传递到着色器中
                    GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                    // 绑定位图纹理
                    GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, zoneLabel.getTexture());
                    // 指定纹理单元
                    GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
                    // 再绑定纹理ID
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, zoneLabel.getTexture());
                    // 激活顶点数组使用
                    GLES30.glBindVertexArray(zoneLabel.getVao());
                    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
                    // 重置绑定顶点数组
                    GLES30.glBindVertexArray(0);
                    // 关闭位图混合
                    GLES20.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
                    break;
                default:
                    break;
            }

        }
    }

    //计算位图的MVP矩阵，按相机距离缩放
    private void computeLabelMatrix(Camera camera, float[] viewMatrix, float yaw, float pitch, float modelX, float modelY, float modelZ) {
        //根据相机距离重置模型尺寸
        float cameraDistance;
        if (renderer.is3DMode()) {
            // The distance is from the camera to the label's point, taken at the plane height plus
            // modelY; in 2D mode the plane is at 0 here.
            cameraDistance = (float) Math.sqrt(Math.pow(camera.getPosition()[0] - modelX, 2) + Math.pow(camera.getPosition()[1] - (MapConfig.storeHeight + modelY), 2) + Math.pow(camera.getPosition()[2] - modelZ, 2));
        } else {
            cameraDistance = (float) Math.sqrt(Math.pow(camera.getPosition()[0] - modelX, 2) + Math.pow(camera.getPosition()[1] - (0f + modelY), 2) + Math.pow(camera.getPosition()[2] - modelZ, 2));
        }
        // The scale grows with camera distance, so the label's on-screen size changes little while
        // zooming. E.g. a distance of 10 gives a scale of 8, so a quad 0.104 wide becomes 0.832
        // world units.
        float adjustScale = cameraDistance * 0.8f;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        if (renderer.is3DMode()) {
            // In 3D the label stands on storeHeight; in 2D it sits a small step above
            // MapConfig.outlineHeight.
            Matrix.translateM(modelMatrix, 0, modelX, MapConfig.storeHeight, modelZ);
        } else {
            Matrix.translateM(modelMatrix, 0, modelX, MapConfig.outlineHeight + 0.002f, modelZ);
        }
        // Rotating by yaw around y and then by -pitch around x turns the quad with the camera
        // angles. Because each call post-multiplies, a vertex is scaled first, then rotated, then
        // translated.
        Matrix.rotateM(modelMatrix, 0, yaw, 0, 1, 0);//绕y轴旋转
        Matrix.rotateM(modelMatrix, 0, -pitch, 1f, 0, 0);// 绕x轴旋转
        Matrix.scaleM(modelMatrix, 0, adjustScale, adjustScale, adjustScale); //每轴缩放均是adjustScale
        // The result is left in the mvpMatrix field, which the caller uploads right after this
        // call.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0); //计算出MVP矩阵放在mvpMatrix中
    }

    /**
     * 重置避让
     */
    public void rebuildVisibleOverlays() {
        // With no layers, the previous visible list is kept unchanged.
        if (CollectionUtils.isEmpty(overlayLayers)) {
            return;
        }
        // 将显示的图元重新计算并划分
        List<Overlayer> temp = new ArrayList<Overlayer>();
        // Overlayers are gathered highest layer first, in each layer's insertion order.
        for (Iterator<Integer> it = overlayLayers.keySet().iterator(); it.hasNext(); ) {
            Map<String, Overlayer> overlays = overlayLayers.get(it.next());
            temp.addAll(overlays.values());
        }

        // A new map replaces the old one, so an overlayer that is not placed below is no longer
        // drawn or tappable.
        visibleOverlays = new LinkedHashMap<String, Overlayer>();

        // 存放各图层的碰撞区域
        Map<Integer, List<RectF>> collidePieces = new HashMap<Integer, List<RectF>>();
        // Walking temp backwards handles the lowest layer first and, within a layer, the most
        // recently added overlayer first. The earlier an overlayer is handled, the more likely it
        // keeps its place in a collision.
        for (int i = temp.size() - 1; i >= 0; i--) {
            Overlayer olay = temp.get(i);
            List<RectF> targetList = null;

            if (collidePieces.containsKey(olay.getLayer())) {
                targetList = collidePieces.get(olay.getLayer());
            } else {
                targetList = new ArrayList<RectF>();
                collidePieces.put(olay.getLayer(), targetList);
            }

            // Overlayers without render data are never visible.
            if (!renderDatas.containsKey(olay.getId())) {
                continue;
            }

            int type = olay.getType();

            switch (type) {
            case 1001: {
                PointOverlayer point = (PointOverlayer) olay;
                PointF latLng = ((PointShape) renderDatas.get(point.getId())).getCenter();
                if (latLng == null) {
                    break;
                }

                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y,
                        renderer.getMvpMatrix(),
                        mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());

                if (isInsideView(pos.x, pos.y)) {
                    // Collision applies only when it is enabled and the zoom differs from the
                    // initial zoom; at the initial zoom every point inside the view is shown.
                    if (collisionEnabled && !(mapView.getZoomValue() == mapView.getInitialZoom())) {

                        // reserveCenteredRect returns true on an overlap, and the point is then
                        // hidden. Its box is the radius wide, with a 10-pixel margin on all sides;
                        // e.g. a radius of 20 at (100, 100) gives (80, 80, 120, 120).
                        if (reserveCenteredRect(pos.x, pos.y, point.getRadius() / 2, point.getRadius() / 2, targetList)) {
                            // 不显示
                        } else {
                            visibleOverlays.put(point.getId(), point);
                        }

                    } else {
                        visibleOverlays.put(point.getId(), point);
                    }
                }
            }
            break;
            case 1003: {
                BitmapOverlayer bmo = (BitmapOverlayer) olay;
                ZoneMarker marker = (ZoneMarker) renderDatas.get(bmo.getId());
                int texture = marker.getTexture();
                PointF latLng = marker.getAnchor();
                // A texture of 0 means none was created (e.g. a null bitmap), so the marker is left
                // hidden.
                if (texture == 0 || latLng == null) {
                    break;
                }

                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y,
                        renderer.getMvpMatrix(),
                        mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());

                if (isInsideView(pos.x, pos.y)) {
                    if (collisionEnabled && !(mapView.getZoomValue() == mapView.getInitialZoom())) {
                        float viewHalfWidth = marker.getBitmapWidth() / 2;
                        float viewHalfHeight = marker.getBitmapHeight() / 2;

                        // The marker's box is centred on its projected anchor and sized by its
                        // bitmap, with the margin added only on the left and right.
                        if (reserveRect(pos.x, pos.y, viewHalfWidth, viewHalfHeight, targetList)) {
                            // 不显示
                        } else {
                            visibleOverlays.put(bmo.getId(), bmo);
                        }

                    } else {
                        visibleOverlays.put(bmo.getId(), bmo);
                    }
                }
            }
            break;
            case 1005: {
                TextOverlayer text = (TextOverlayer) olay;
                ZoneBox box = (ZoneBox) renderDatas.get(text.getId());
                PointF latLng = box.getCentroid();
                if (latLng == null) {
                    break;
                }

                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y,
                        renderer.getMvpMatrix(),
                        mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());

                if (isInsideView(pos.x, pos.y)) {
                    if (collisionEnabled && !(mapView.getZoomValue() == mapView.getInitialZoom())) {
                        float viewHalfWidth = box.getBitmapWidth() / 2;
                        float viewHalfHeight = box.getBitmapHeight() / 2;

                        if (reserveRect(pos.x, pos.y, viewHalfWidth, viewHalfHeight, targetList)) {
                            // 不显示
                        } else {
                            visibleOverlays.put(text.getId(), text);
                        }

                    } else {
                        visibleOverlays.put(text.getId(), text);
                    }
                }
            }
            break;
            case 1008: {
                BubbleWindow bubble = (BubbleWindow) olay;
                ZoneLabel label = (ZoneLabel) renderDatas.get(bubble.getId());
                int texture = label.getTexture();
                PointF latLng = label.getPivot();
                if (texture == 0 || latLng == null) {
                    break;
                }

                PointF pos = GeometryUtils.transformPoint(latLng.x,
                        latLng.y,
                        renderer.getMvpMatrix(),
                        mapView.getWidth(),
                        mapView.getHeight(), renderer.is3DMode());

                if (isInsideView(pos.x, pos.y)) {
                    if (collisionEnabled && !(mapView.getZoomValue() == mapView.getInitialZoom())) {

                        float viewHalfWidth = label.getBitmapWidth() / 2;
                        float viewHalfHeight = label.getBitmapHeight() / 2;

                        if (reserveRect(pos.x, pos.y, viewHalfWidth, viewHalfHeight, targetList)) {
                            // 不显示
                        } else {
                            visibleOverlays.put(bubble.getId(), bubble);
                        }

                    } else {
                        visibleOverlays.put(bubble.getId(), bubble);
                    }
                }
            }
            break;
            // Lines, point groups, polygons and circles are always visible once they have render
            // data, with no view or collision check.
            default: {
                visibleOverlays.put(olay.getId(), olay);
            }
            break;
            }
        }
    }

    // 检查点是否在视图内
    private boolean isInsideView(float x, float y) {
        // The bounds are strict, so a point exactly on the view's edge counts as outside.
        return x > 0 && x < mapView.getWidth() && y > 0 &&
                y < mapView.getHeight();
    }


    // 与已有区域相交时返回true，否则保留新的区域
    private static boolean reserveCenteredRect(float x, float y, float viewHalfWidth, float viewHalfHeight, List<RectF> targetList) {
        // A 10-pixel margin on every side keeps shown points at least that far apart;
        // RectF.intersects does not count rectangles that only touch.
        float minDistance = 10;
        RectF newTarget = new RectF(x - viewHalfWidth - minDistance, y - viewHalfHeight - minDistance, x +
                viewHalfWidth + minDistance, y + viewHalfHeight + minDistance);

        for (int i = 0; i < targetList.size(); i++) {
            RectF target = targetList.get(i);
            if (RectF.intersects(target, newTarget)) {
                return true;
            }
        }

        // The rectangle is kept only when it fits, so a hidden overlayer takes no room from later
        // ones.
        targetList.add(newTarget);
        return false;
    }
    // 与已有区域相交时返回true，否则保留新的区域（仅水平方向留间距）
    private static boolean reserveRect(float x, float y, float viewHalfWidth, float viewHalfHeight, List<RectF> targetList) {
        // Only the left and right sides get the margin. E.g. two 100×40 labels centred at (100,
        // 100) and (100, 135) span y 80..120 and 115..155, so they overlap and the second is
        // hidden.
        float minDistance = 10;
        RectF newTarget = new RectF(x - viewHalfWidth - minDistance, y - viewHalfHeight, x +
                viewHalfWidth + minDistance, y + viewHalfHeight);

        for (int i = 0; i < targetList.size(); i++) {
            RectF target = targetList.get(i);
            if (RectF.intersects(target, newTarget)) {
                return true;
            }
        }

        targetList.add(newTarget);
        return false;
    }

    // 重设点集组合，隐藏屏幕上过于密集的点
    private void declutterPointGroup(float filter, PointGroupOverlayer polyolay, PolygonShape polyshape) {
        List<PointF> vertices = polyshape.getVertices();
        if (CollectionUtils.isEmpty(vertices)) {
            return;
        }

        boolean[] hidden = polyolay.getComparisons();

        float dis = 0;
        // The pixel threshold works out to filter / scaleFactor times the longer view side, since
        // scale1 is doubled and then halved. E.g. a filter of 0.01 at scale factor 1 on a
        // 1080×1920 view gives 19.2 pixels.
        float scale1 = filter / mapView.getScaleFactor() * 2.f;
        //MapView窗口宽大于高时，根据宽调整误差，否则根据高
        if (mapView.getWidth() > mapView.getHeight()) {
            dis = scale1 * mapView.getWidth() * 0.5f;
        } else if (mapView.getWidth() < mapView.getHeight()) {
            dis = scale1 * mapView.getHeight() * 0.5f;
        }

        List<Short> validPoints = new ArrayList<Short>();
        List<PointF> screenPoints =new ArrayList<PointF>();
        PointF screenPos = null;
        List<Short> onScreenIndexes = new ArrayList<Short>();
        // Only vertices projected strictly inside the view are considered, and their indices into
        // the vertex list are kept in step with their screen positions.
        for (int i = 0; i < vertices.size(); i++) {
            PointF latLng = vertices.get(i);
            screenPos = GeometryUtils.transformPoint(latLng.x,
                    latLng.y, renderer.getMvpMatrix(), mapView.getWidth(),
                    mapView.getHeight(), renderer.is3DMode());

            float left = screenPos.x;
            float top = screenPos.y;

            if (left > 0 && left < mapView.getWidth() &&
                    top > 0 && top < mapView.getHeight()) {
                //在可见视区范围内
                screenPoints.add(screenPos);
                onScreenIndexes.add((short) i);
            }
        }
        // 排除距离过近的点
        int i, j;
        // A zero filter keeps every on-screen point.
        if (scale1 == 0) {
            validPoints.addAll(onScreenIndexes);
        } else {
            // This is a greedy pass: each point not yet hidden is kept and hides every later point
            // within the threshold on both axes, so the test area is a square, not a circle.
            for (i = 0; i < screenPoints.size(); i++) {
                PointF pos1 = screenPoints.get(i);
                // hidden comes from the overlayer and is indexed by position in the on-screen
                // list, not by vertex index; a point marked here stays hidden until the flags are
                // cleared elsewhere, e.g. by pointGroup.restore() after this call.
                if (!hidden[i]) {
                    validPoints.add(onScreenIndexes.get(i)); // 先存入有效点
                    for (j = i + 1; j < screenPoints.size(); j++) {
                        PointF pos2 = screenPoints.get(j);
                        if (!hidden[j]) {
                            double difX = Math.abs(pos2.x - pos1.x);
                            double difY = Math.abs(pos2.y - pos1.y);
                            if (difX < dis && difY < dis) {
                                // 若距离小于某值则隐藏
                                hidden[j] = true;
                            }
                        }
                    }
                }
            }
        }

        // 记录有效点
        polyshape.setShownCount(validPoints.size());
        // shownCount drives the draw call, and these indexes drive point-group hit testing.
        polyshape.setIndexes(validPoints);

        //更新索引缓冲
        GLES30.glBindVertexArray(polyshape.getVao());
        short[] indexArray = new short[validPoints.size()];
        for (int k = 0; k < validPoints.size(); k++) {
            indexArray[k] = validPoints.get(k);
        }
        // On each call a new index buffer is bound into the group's vertex array, replacing the
        // element binding it held before.
        IndexBuffer ib = new IndexBuffer(indexArray);
        GLES30.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ib.getBufferId());

        GLES30.glBindVertexArray(0); // 重置绑定顶点数组
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        int[] buffers = {ib.getBufferId()};
        GLES20.glDeleteBuffers(1, buffers, 0);
    }

    // 计算屏幕点到折线（世界坐标点集）的最短屏幕距离
    private float distanceToPolyline(PointF pos, List<PointF> points, float[] pmv, float radius) {
        // Missing input returns a very large distance, so no hit radius can match it.
        if (pos == null || CollectionUtils.isEmpty(points) || pmv == null) {
            return 1.7014117E38F;
        }
        int size = points.size();
        // A single point is measured directly, after the same upward shift by half the radius that
        // the segment case applies.
        if (size == 1) {
            PointF temp = GeometryUtils.transformPoint(points.get(0).x,
                    points.get(0).y, renderer.getMvpMatrix(), mapView.getWidth(),
                    mapView.getHeight(), renderer.is3DMode());
            temp.y -= radius / 2;
            return GeometryUtils.distance(pos.x,
                    pos.y, temp.x, temp.y);
        }

        // 把折线转换到屏幕坐标
        float lastX = 0, lastY = 0;
        float d = 1.7014117E38F, td;
        PointF temp = null;
        for (int i = 0; i < size; i++) {
            PointF tmp = points.get(i);

            temp = GeometryUtils.transformPoint(tmp.x,
                    tmp.y, renderer.getMvpMatrix(), mapView.getWidth(),
                    mapView.getHeight(), renderer.is3DMode());
            // Each projected point is raised by half the radius, matching how the point hit test
            // raises its anchor.
            temp.y -= radius / 2;

            // From the second point on, the distance to the segment between consecutive points is
            // measured, and the smallest distance is kept.
            if (i != 0) {
                td = GeometryUtils.pointToSegmentDistance(pos.x,
                        pos.y, lastX, lastY, temp.x, temp.y);
                if (td < d) {
                    d = td;
                }
            }
            lastX = temp.x;
            lastY = temp.y;
        }
        return d;
    }

    // 为每段折线生成标记线段的顶点数组，numberOfList记录每段的标记数
    private List<Integer> buildLineSegmentBuffers(float a_DashLength, float b_BlankLength, List<PointF> features, List<Integer> tickCounts) {
        // A tick length or spacing that is not positive, or an empty point list, returns null,
        // which drawOverlays treats as no ticks.
        if (a_DashLength <= 0 || b_BlankLength <= 0 || CollectionUtils.isEmpty(features)) {
            return null;
        }
        List<Integer> tickVaoIds = new ArrayList<Integer>();
        // availableLength is passed to getDashPoints for each segment and then updated from that
        // segment's length and tick count, so the spacing runs on across segment joins; it starts
        // at one full spacing.
        float availableLength = b_BlankLength;
        int pieces = 0;
        for (int j = 0; j < (features.size() - 1); j++) {
            float tempX = features.get(j).x;
            float tempY = features.get(j).y;
            PointF previousPt = new PointF(tempX, tempY);
            tempX = features.get(j + 1).x;
            tempY = features.get(j + 1).y;
            PointF currentPt = new PointF(tempX, tempY);
            float l_SegLength = GeometryUtils.distance(previousPt, currentPt);
            List<PointF> dashList = GeometryUtils.getDashPoints(availableLength, b_BlankLength,
                    previousPt, currentPt);
            // One count is added per segment, in step with the vertex array added below, so
            // drawOverlays can pair them by index.
            tickCounts.add(dashList.size());
            float distanceX = currentPt.x - previousPt.x;
            float distanceY = currentPt.y - previousPt.y;
            boolean forwardX = distanceX >= 0f; //方向标识
            boolean forwardY = distanceY >= 0f; //方向标识
            // Each tick uses four vertices of three floats each, and four RGBA floats per vertex,
            // all set to 1.0 for opaque white.
            float[] pointsArray = new float[(dashList.size() * 3) * 4];
            float[] colorArray = new float[(dashList.size() * 4) * 4];
            int tickIndex = 0;
            Arrays.fill(colorArray, 1.0f);
            for (PointF p : dashList) {
                if (p == null) {
                    continue;
                }
                float x = p.x;
                float y = p.y;
                // A zero-length segment has no direction, so its ticks are left as zeros.
                if (distanceX == 0 && distanceY == 0) {//前后两点相同
                    break;
                }

                // The two end points sit half a tick behind the tick's centre along the segment
                // and half a tick to each side, so the lines from the centre to each end form a V
                // pointing the way the segment runs. E.g. a tick length of 0.6 on a rightward
                // segment at (10, 5) gives ends (9.7, 4.7) and (9.7, 5.3).
                float leftUpX = 0;
                float leftUpY = 0;
                float rightDownX = 0;
                float rightDownY = 0;
                if (distanceX == 0) { //y轴平行向量
                    leftUpX = x - a_DashLength / 2f;
                    leftUpY = forwardY ? y - a_DashLength / 2f : y + a_DashLength / 2f;
                    rightDownX = x + a_DashLength / 2f;
                    rightDownY = forwardY ? y - a_DashLength / 2f : y + a_DashLength / 2f;
                } else if (distanceY == 0) { //x轴平行向量
                    leftUpX = forwardX ? x - a_DashLength / 2f : x + a_DashLength / 2f;
                    leftUpY = y - a_DashLength / 2f;
                    rightDownX = forwardX ? x - a_DashLength / 2f : x + a_DashLength / 2f;
                    rightDownY = y + a_DashLength / 2f;
                } else {
                    // For a sloped segment, the V is first built as for a horizontal one, pointing
                    // along +x or -x according to forwardX. It is then rotated about the tick
                    // centre by atan(dy/dx), which turns it onto the segment's direction.
                    leftUpX = forwardX ? x - a_DashLength / 2f : x + a_DashLength / 2f;
                    leftUpY = y - a_DashLength / 2f;
                    rightDownX = forwardX ? x - a_DashLength / 2f : x + a_DashLength / 2f;
                    rightDownY = y + a_DashLength / 2f;

                    // 按线段方向旋转
                    double angle = Math.atan(distanceY / distanceX);
                    android.graphics.Matrix mx = new android.graphics.Matrix();
                    mx.postRotate((float) Math.toDegrees(angle), x, y);

                    float[] rotatedLeftUp = GeometryUtils.mapPoint(
                            leftUpX, leftUpY, mx), rotatedRightDown = GeometryUtils.mapPoint(rightDownX,
                            rightDownY, mx);

                    leftUpX = rotatedLeftUp[0];
                    leftUpY = rotatedLeftUp[1];
                    rightDownX = rotatedRightDown[0];
                    rightDownY = rotatedRightDown[1];

                }
                PointF pt1 = null, center = null, pt2 = null;
                // The V is built in map coordinates, and each of its three points is converted to
                // world space.
                PointF pt = renderer.mapToWorld(leftUpX, leftUpY);
                pt1 = new PointF(pt.x, pt.y);
                pt = renderer.mapToWorld(x, y);
                center = new PointF(pt.x, pt.y);
                pt = renderer.mapToWorld(rightDownX, rightDownY);
                pt2 = new PointF(pt.x, pt.y);

                // 赋值顶点坐标
                float pts[] = new float[]{pt1.x, MapConfig.outlineHeight + 0.001f, pt1.y,
                        center.x, MapConfig.outlineHeight + 0.001f, center.y,
                        center.x, MapConfig.outlineHeight + 0.001f, center.y,
                        pt2.x, MapConfig.outlineHeight + 0.001f, pt2.y};
                // Ticks fill the array in order, 12 floats each, and pieces counts the ticks
                // actually written.
                System.arraycopy(pts, 0, pointsArray, 12 * tickIndex++, 12);
                pieces++;
            }

            // 创建新的顶点数组
            int id[] = new int[1];
            GLES30.glGenVertexArrays(1, id, 0);
            if (id[0] == 0) {
                Log.d("OperationOverlayImpl3D", "创建新的 vertexArrays 失败");
            }
            // 激活顶点数组使用
            GLES30.glBindVertexArray(id[0]);

            VertexBuffer vb = new VertexBuffer(pointsArray);
            VertexBuffer cb = new VertexBuffer(colorArray);

            vb.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 0);
            cb.bindAttribute(0, renderer.getShaderProgram().colorLocation, 4, 0);

            // 重置绑定顶点数组
            GLES30.glBindVertexArray(0);
            // The vertex array keeps its buffers until the array itself is deleted.
            GLES20.glDeleteBuffers(2, new int[]{vb.bufferId, cb.bufferId}, 0);
            tickVaoIds.add(id[0]);
            // 计算下一段的起始长度
            if (pieces == 0) {
                availableLength -= l_SegLength;
            } else {
                // E.g. an availableLength of 45, a spacing of 45 and a 100-long segment with 2
                // ticks give 45 + 90 − 100 = 35 for the next segment; a segment with no ticks just
                // subtracts its length.
                availableLength = availableLength + b_BlankLength * pieces - l_SegLength;
            }
            pieces = 0;
        }
        return tickVaoIds;
    }
}
