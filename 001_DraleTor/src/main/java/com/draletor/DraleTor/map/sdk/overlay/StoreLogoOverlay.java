/*
 * Draws each store's logo bitmap as a textured quad with OpenGL ES 3.0, sized to fit inside the
 * store's outline. setStores receives the selected, group and visible store lists, builds or
 * reuses GL handles per store id through loadLogos, and records which ids to draw. drawLogos then
 * renders those quads with the renderer's shader and a supplied MVP matrix. logoCache keeps GL
 * objects across setStores calls until start or release deletes them, and mapKey must be set
 * before setStores for the bitmap lookup.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.TextureLoader;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;
import com.draletor.DraleTor.net.http.request.PoiLogoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：POI覆盖物图层【使用openGL绘制】
 */
public final class StoreLogoOverlay extends BaseOverlay {

    private MapRenderer renderer;
    private MapMainView3D mapView;

    private List<GraphStore> highlightedStores;
    private List<GraphStore> zoneStores;
    private List<GraphStore> visibleStores;

    /**
     * GL handles per store id kept across setStores calls; entries are created even when no bitmap
     * exists, and then hold ids of 0.
     */
    private Map<Integer, LogoHandles> logoCache;
    /**
     * Ids to draw, rebuilt by each setStores call; being keyed by id, a store present in more than
     * one list appears once.
     */
    private Map<Integer, LogoHandles> logosById;
    /**
     * Scratch list refilled from logosById on each drawLogos call.
     */
    private List<LogoHandles> logos;
    /**
     * Passed with the store id to PoiLogoCache to look up the logo bitmap; set it before
     * setStores.
     */
    private String mapKey;

    public StoreLogoOverlay(MapRenderer renderer, MapMainView3D mapView) {
        this.renderer = renderer;
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.Store;
    }

    @Override
    public void start() {
        // Deletes the GL objects of any earlier cache before replacing all three collections, so
        // start must run on the GL thread and before setStores or drawLogos, which use these
        // collections.
        releaseLogos();
        logos = new ArrayList<>();
        logoCache = new HashMap<>();
        logosById = new HashMap<>();
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    /**
     * Builds one textured quad per store id and keeps its GL handles in logoCache, so a store seen
     * again reuses them, and adds them to the logos drawn. GL objects are created here, so this must
     * run on the thread that owns the GL context.
     */
    private void loadLogos(String mapKey, List<GraphStore> graphStores) {
        if(CollectionUtils.isEmpty(graphStores)) return;

        for (GraphStore graphStore : graphStores) {
            LogoHandles cache;
            // The entry is cached before the bitmap lookup, so a store with no bitmap yet gets
            // handles of 0 and is not looked up again while the cache lives.
            if(!logoCache.containsKey(graphStore.getId())){
                cache = new LogoHandles();
                logoCache.put(graphStore.getId(), cache);
                Bitmap bitmap = PoiLogoCache.getCachedBitmap(mapKey, graphStore.getId());
                if(bitmap != null){
                    int[] vertexArrays = new int[1];
                    //创建vao
                    GLES30.glGenVertexArrays(1, vertexArrays, 0);
                    if(vertexArrays[0] == 0){
                        //如果vao创建失败
                        Log.d("StoreLogoOverlayImpl3D", "创建新的 vertexArrays 失败");
                    }
                    //绑定vao
                    GLES30.glBindVertexArray(vertexArrays[0]);

                    cache.textureId = TextureLoader.loadTexture(bitmap);
                    cache.vertexArrayId = vertexArrays[0];

                    PointF centerPoint = graphStore.getCenterPoint();
                    List<PointF> pointList = graphStore.getPointList();//获取POI的外形点集合

                    float bitmapWidth = bitmap.getWidth();//logo的宽
                    float bitmapHeight = bitmap.getHeight();//logo的高

                    boolean xIsLongSide = renderer.isXLongSide();
                    float mapScale = renderer.getMapScale();
                    float mapRatio = renderer.getMapRatio();
                    float offsetX = renderer.getOffsetX();
                    float offsetZ = renderer.getOffsetZ();

                    //计算POI边界到中心的最小距离
                    List<PointF> points = pointList;
                    PointF pointF = centerPoint;
                    float distance = Float.MAX_VALUE;
                    // Measures the distance from the center to each edge between consecutive
                    // outline points; the last-to-first edge is measured only if the list repeats
                    // the first point at its end. distance ends as the smallest of these, the
                    // radius of a circle around the center that touches the nearest edge.
                    for (int i = 0; i < points.size() - 1; i++) {
                        PointF p1 = points.get(i);
                        PointF p2 = points.get(i + 1);

                        //如果直线点相同
                        if (p1.x == p2.x && p1.y == p2.y) {
                            continue;
                        }

                        // a, b and c describe the line a·x + b·y + c = 0 through p1 and p2, and d
                        // is the perpendicular distance from the center to it. For p1 (0,0), p2
                        // (10,0) and center (5,3): a = 0, b = −10, c = 0, so d = 30 / 10 = 3.
                        float a = p2.y - p1.y;
                        float b = p1.x - p2.x;
                        float c = p2.x * p1.y - p1.x * p2.y;

                        float d = (float) (Math.abs(a * pointF.x + b * pointF.y + c) / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)));

                        // (minX, minY) is the foot of the perpendicular from the center to the
                        // line; in the example above it is (5, 0), which lies on the segment, so d
                        // stays 3.
                        float minX = (b * b * pointF.x - a * b * pointF.y - a * c) / (float) (Math.pow(b, 2) + Math.pow(a, 2));
                        float minY = (-a * b * pointF.x + a * a * pointF.y - b * c) / (float) (Math.pow(b, 2) + Math.pow(a, 2));

                        //检查是否因为精度问题找不到垂足
                        if (p1.x == p2.x) {
                            if (Math.abs(p1.x - minX) < 0.1) {
                                minX = p1.x;
                            }
                        }
                        if (p1.y == p2.y) {
                            if (Math.abs(p1.y - minY) < 0.1) {
                                minY = p1.y;
                            }
                        }
                        // When the foot lies outside the segment, the nearest point of the segment
                        // is an endpoint, so the nearer endpoint's distance is used instead.
                        if (!(Math.min(p1.x, p2.x) <= minX && minX <= Math.max(p1.x, p2.x) &&
                                Math.min(p1.y, p2.y) <= minY && minY <= Math.max(p1.y, p2.y))) {
                            //如果垂足不在线段上
                            float d1 = GeometryUtils.distance(pointF, p1);
                            float d2 = GeometryUtils.distance(pointF, p2);
                            if (d1 < d2) {
                                d = d1;
                            } else {
                                d = d2;
                            }
                        }

                        distance = d < distance ? d : distance;
                    }
                    List<PointF> rectanglePoints = new ArrayList<>();
                    // A square with side r*sqrt(2) has its corners exactly on that circle, so the
                    // logo fits inside the shape. For r=10 the side is 14.14 and the half side is
                    // 7.07.
                    //POI边界到中心的最小距离
                    float newLogoWidth = (float) (distance * Math.sqrt(2.0f)); //乘以根号2
                    float rectangleWidth;//矩形的半宽
                    float rectangleHeight;//矩形的半高
                    // The logo's longer side gets the full square side and the shorter side is
                    // scaled by the bitmap's aspect ratio, keeping the logo's proportions. For
                    // distance 10 and a 200 × 100 bitmap, the half width is 7.07 and the half
                    // height 3.54.
                    if (bitmapHeight < bitmapWidth) {
                        //logo宽较长
                        rectangleWidth = newLogoWidth / 2.0f;
                        rectangleHeight = newLogoWidth * (bitmapHeight / bitmapWidth) / 2.0f;
                    } else if (bitmapWidth < bitmapHeight) {
                        //logo高较长
                        rectangleWidth = newLogoWidth * (bitmapWidth / bitmapHeight) / 2.0f;
                        rectangleHeight = newLogoWidth / 2.0f;
                    } else {
                        //logo为正方形
                        rectangleWidth = newLogoWidth / 2.0f;
                        rectangleHeight = newLogoWidth / 2.0f;
                    }
                    // Corners run (−w,−h), (+w,−h), (+w,+h), (−w,+h) around the center, matching
                    // the texture coordinates (0,0), (1,0), (1,1), (0,1) below. Each is shifted by
                    // the renderer's offsets and converted with its scale, ratio and long-side
                    // flag, and the map y becomes the vertex z.
                    rectanglePoints.add(GeometryUtils.toNormalizedDeviceCoords(centerPoint.x - rectangleWidth - offsetX, centerPoint.y - rectangleHeight - offsetZ, xIsLongSide, mapScale, mapRatio));
                    rectanglePoints.add(GeometryUtils.toNormalizedDeviceCoords(centerPoint.x + rectangleWidth - offsetX, centerPoint.y - rectangleHeight - offsetZ, xIsLongSide, mapScale, mapRatio));
                    rectanglePoints.add(GeometryUtils.toNormalizedDeviceCoords(centerPoint.x + rectangleWidth - offsetX, centerPoint.y + rectangleHeight - offsetZ, xIsLongSide, mapScale, mapRatio));
                    rectanglePoints.add(GeometryUtils.toNormalizedDeviceCoords(centerPoint.x - rectangleWidth - offsetX, centerPoint.y + rectangleHeight - offsetZ, xIsLongSide, mapScale, mapRatio));
                    // Each vertex is 5 floats (x, the fixed height storeHeight, z, then u, v), giving a
                    // stride of 5*4=20 bytes.
                    float[] vertices = new float[]{
                            rectanglePoints.get(0).x, MapConfig.storeHeight, rectanglePoints.get(0).y, //坐标
                            0.0f, 0.0f,//纹理

                            rectanglePoints.get(1).x, MapConfig.storeHeight, rectanglePoints.get(1).y,//坐标
                            1.0f, 0.0f,//纹理

                            rectanglePoints.get(2).x, MapConfig.storeHeight, rectanglePoints.get(2).y,//坐标
                            1.0f, 1.0f,//纹理

                            rectanglePoints.get(3).x, MapConfig.storeHeight, rectanglePoints.get(3).y, //坐标
                            0.0f, 1.0f,//纹理

                    };
                    //创建VBO（顶点缓冲对象）
                    VertexBuffer vertexBuffer = new VertexBuffer(vertices);
                    // Positions start at byte 0 with 3 floats, and texture coordinates start at
                    // byte 12, after 3 position floats of 4 bytes each; both bindings are recorded
                    // in the bound vertex array.
                    vertexBuffer.bindAttribute(0, renderer.getShaderProgram().positionLocation, 3, 5 * 4);
                    vertexBuffer.bindAttribute(3 * 4, renderer.getShaderProgram().coordinatesLocation, 2, 5 * 4);
                    //解绑定
                    GLES30.glBindVertexArray(0);
                    // The vertex array keeps the buffer until the array itself is deleted.
                    GLES30.glDeleteBuffers(1, new int[]{vertexBuffer.bufferId}, 0);
                }
            }else{
                // An id seen before reuses its cached handles without any GL calls.
                cache = logoCache.get(graphStore.getId());
            }
            // Every processed id is marked for drawing, including ones whose handles are 0.
            logosById.put(graphStore.getId(), cache);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {
        releaseLogos();
    }

    @Override
    public boolean onTap(MotionEvent event) {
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

    }

    public void drawLogos(float[] mvp) {
        // Does nothing before setStores has marked ids or before the renderer has a shader
        // program.
        if(CollectionUtils.isEmpty(logosById)) return;

        if (renderer.getShaderProgram() == null) return;

        GLES30.glUseProgram(renderer.getShaderProgram().program);
        // The isTexture uniform is set to 1 for these quads and back to 0 at the end, so later
        // drawing with the same program does not sample a texture.
        GLES30.glUniform1f(renderer.getShaderProgram().isTextureLocation, 1.0f);

        // Copying the map values into a list each frame gives an indexed list of the handles to
        // draw.
        logos.clear();
        logos.addAll(logosById.values());

        for (int i = 0; i < logos.size(); i++) {
            LogoHandles cache = logos.get(i);

            //传递投影矩阵到uniform数据中
            GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvp, 0);
            //绑定纹理并传递到uniform中
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, cache.textureId);
            GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, cache.textureId);

            //绑定vao
            GLES30.glBindVertexArray(cache.vertexArrayId);
            //绘制
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
            //解绑vao
            GLES30.glBindVertexArray(0);
        }

        GLES30.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
    }

    /**
     * 释放Logo资源
     */
    private void releaseLogos(){
        // Deletes the texture and vertex array of every cached entry, then empties the cache so
        // the next setStores builds them again.
        if(CollectionUtils.isEmpty(logoCache)) return;

        for (LogoHandles handles : logoCache.values()) {
            GLES20.glDeleteTextures(1, new int[]{handles.textureId}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{handles.vertexArrayId}, 0);
        }
        logoCache.clear();
    }

    /**
     * 赋值POI数据
     */
    public void setStores(List<GraphStore> highlightedStores, List<GraphStore> zoneStores, List<GraphStore> visibleStores){
        this.highlightedStores = highlightedStores;
        this.zoneStores = zoneStores;
        this.visibleStores = visibleStores;

        // The logos of all three lists are drawn.
        logosById.clear();
        loadLogos(mapKey, highlightedStores);
        loadLogos(mapKey, zoneStores);
        loadLogos(mapKey, visibleStores);
    }

    /**
     * Holds the GL texture name and vertex array name for one store's logo; both stay 0 when no
     * bitmap was found.
     */
    final class LogoHandles{
        public int textureId;
        public int vertexArrayId;
    }
}
