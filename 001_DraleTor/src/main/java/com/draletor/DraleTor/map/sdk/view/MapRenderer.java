package com.draletor.DraleTor.map.sdk.view;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.draletor.DraleTor.map.sdk.common.Camera;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.MapEventHandler;
import com.draletor.DraleTor.map.sdk.common.MapRenderUtils;
import com.draletor.DraleTor.map.sdk.common.ShaderProgram;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapElement;
import com.draletor.DraleTor.map.sdk.domain.MapInfo;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayHolder;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayLayer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayParams;
import com.draletor.DraleTor.map.sdk.enums.GraphConfig;
import com.draletor.DraleTor.map.sdk.overlay.EquipmentOverlay3D;
import com.draletor.DraleTor.map.sdk.overlay.HeatMapOverlay3D;
import com.draletor.DraleTor.map.sdk.overlay.OperationOverlayImpl3D;
import com.draletor.DraleTor.map.sdk.overlay.StoreLogoOverlay;
import com.draletor.DraleTor.map.sdk.overlay.StoreOverlay;
import com.draletor.DraleTor.map.sdk.overlay.StoreTextOverlay3D;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws MapMainView3D's floor on the GL thread: the base map, the stores, their logos, the
 * overlayers and route, the labels, the facility icons and the heat map, through one shader program and the camera's projection times view. It holds the floor's
 * map-to-world transform (map x to world x, map y to world z, the long side spanning -1..1) and
 * runs the view's queued work at the start of each frame, so every overlay call that touches GL
 * runs on the GL thread.
 */
public class MapRenderer implements GLSurfaceView.Renderer {

    /**
     * The leading slash makes getResourceAsStream look from the classpath root, not from this
     * class's package.
     */
    private static final String STYLE = "/map_style_3d.json";

    private final MapMainView3D mapView;
    private final Context context;
    private final MapEventHandler eventHandler = new MapEventHandler();
    final Camera camera = new Camera();
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * post fills this from any thread and only onDrawFrame drains it. Every access holds its lock.
     */
    private final List<Runnable> pending = new ArrayList<>();

    final StoreOverlay storeOverlay;
    final StoreTextOverlay3D storeTextOverlay;
    final StoreLogoOverlay storeLogoOverlay;
    final OperationOverlayImpl3D operationOverlay;
    final EquipmentOverlay3D equipmentOverlay;
    final HeatMapOverlay3D heatMapOverlay;
    /** The route's style, from the default style's item. */
    private final OverlayHolder routeStyle = readStyle(OverlayHolder.class);

    private ShaderProgram shaderProgram;
    private MapInfo map;
    private String mapKey;
    private boolean loadPending;
    private Map<GraphConfig, List<MapElement>> baseMap;

    private boolean xIsLongSide = true;
    private float mapScale = 1f;
    private float mapRatio = 1f;
    private float offsetX;
    private float offsetZ;
    private float spanX = 1f;
    private float spanZ = 1f;

    public MapRenderer(MapMainView3D mapView) {
        this.mapView = mapView;
        this.context = mapView.getContext();
        storeOverlay = new StoreOverlay(this, mapView);
        storeTextOverlay = new StoreTextOverlay3D(this, mapView);
        storeLogoOverlay = new StoreLogoOverlay(this, mapView);
        operationOverlay = new OperationOverlayImpl3D(this, mapView);
        equipmentOverlay = new EquipmentOverlay3D(this, mapView);
        heatMapOverlay = new HeatMapOverlay3D(this, mapView);
    }

    /**
     * The floor that MapDataLoader.parseMap(..., true) gave, and the key its logos and legend icons
     * are cached under; it is loaded at the next frame, centred in the view.
     */
    void setMap(MapInfo map, String mapKey) {
        // Queued so that map, mapKey and the camera change only on the GL thread, between frames.
        // A zero target centres the floor, because world (0, 0) is the floor's centre.
        post(() -> {
            this.map = map;
            this.mapKey = mapKey;
            camera.targetX = 0f;
            camera.targetZ = 0f;
            load();
        });
    }

    /**
     * Runs the task on the GL thread at the start of the next frame.
     */
    void post(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        shaderProgram = new ShaderProgram();
        shaderProgram.buildProgram();
        // A new surface has new GL names, so every overlay builds its buffers again.
        loadPending = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // There is no shader before onSurfaceCreated, and a zero size would divide by zero in
        // updateMatrices. Returning here leaves the queued tasks queued for a later frame.
        if (shaderProgram == null || width == 0 || height == 0) {
            return;
        }
        List<Runnable> tasks;
        // Copied and cleared under the lock, then run outside it, so post never waits on a task. A
        // task that posts runs in the next frame.
        synchronized (pending) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        // After a new surface the overlays restart before the queued tasks run, so those tasks act
        // on the rebuilt overlays.
        if (loadPending) {
            load();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        // Runs after the tasks, so a newly set map's ratio and camera target apply in this same
        // frame.
        updateMatrices(width, height);

        GLES30.glClearColor(1f, 1f, 1f, 1f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        drawBaseMap();
        storeOverlay.drawStores(mvpMatrix);
        // Depth testing covers only the base map and the stores. Everything after this draws over
        // them in call order.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        storeLogoOverlay.drawLogos(mvpMatrix);
        operationOverlay.rebuildVisibleOverlays();
        // The route's chevrons are spaced by 15 and sized by 0.2 times this many map units.
        float mapUnitsPer20Pixels = 20 * 0.4f * camera.distance * mapScale / Math.max(width, height);
        operationOverlay.drawOverlays(mvpMatrix, mapUnitsPer20Pixels, camera.pitch, camera.yaw, camera);
        storeTextOverlay.draw3D(mvpMatrix, camera.pitch, camera.yaw, camera);
        equipmentOverlay.updateVisible();
        equipmentOverlay.drawSprites(mvpMatrix, camera.pitch, camera.yaw, camera);
        heatMapOverlay.drawHeatMap();
    }

    /**
     * Starts every overlay and hands each its part of the floor, with the default style where the
     * floor has none.
     */
    private void load() {
        loadPending = false;
        storeOverlay.start();
        storeTextOverlay.start();
        storeLogoOverlay.start();
        operationOverlay.start();
        equipmentOverlay.start();
        heatMapOverlay.start();
        operationOverlay.applyConfig(routeStyle);
        // Without a map the overlays start empty and drawBaseMap skips. The transform keeps its
        // previous values.
        baseMap = null;
        if (map == null) {
            return;
        }
        OverlayParams params = map.getBounds();
        xIsLongSide = params.isXLongSide();
        mapScale = params.getLongSide();
        mapRatio = params.getSideRatio();
        offsetX = params.getMinX();
        offsetZ = params.getMinY();
        spanX = params.getMaxX() - params.getMinX();
        spanZ = params.getMaxY() - params.getMinY();

        GraphStoreLayer stores = map.getStores();
        OverlayLayer meshes = map.getOutlines();
        // Stores take the style resource's defaults first, because the outlines fall back to the
        // stores' style.
        if (stores.getInfo() == null) {
            stores.setInfo(readStyle(MapOverlay.class));
        }
        if (meshes.getInfo() == null) {
            meshes.setInfo(stores.getInfo());
        }
        MapRenderUtils.applyMaterials(stores.getStores(), stores.getInfo());
        MapRenderUtils.applyDefaults(meshes.getNodes(), meshes.getInfo());
        // This builds GL buffers, so load may run only on the GL thread after onSurfaceCreated.
        // onDrawFrame's null check on shaderProgram ensures that.
        baseMap = MapRenderUtils.buildOverlayGroups(meshes.getNodes(), shaderProgram);
        storeOverlay.loadData(stores);
        storeTextOverlay.setData(stores, map.getFacilities(), mapKey);
        storeLogoOverlay.setMapKey(mapKey);
        equipmentOverlay.bindData(map.getFacilities(), mapKey);
    }

    /**
     * Rereads and parses the whole style resource on every call, as the given type. An IOException
     * is rethrown unchecked.
     */
    static <T> T readStyle(Class<T> type) {
        try (Reader reader = new InputStreamReader(MapRenderer.class.getResourceAsStream(STYLE), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The projection draws a camera-facing quad of bitmapPx / longViewSide, scaled by 0.8 times its
     * distance, at its bitmap's pixel size; at scale factor 1 the whole floor fits the view.
     */
    private void updateMatrices(int width, int height) {
        // The longer view side always gets a half-angle tangent of 0.4. A 1000x500 landscape view
        // gives 0.2 vertically, and after the aspect 0.4 horizontally.
        float tanHalf = 0.4f * height / Math.max(width, height);
        Matrix.perspectiveM(projectionMatrix, 0, (float) Math.toDegrees(2 * Math.atan(tanHalf)), (float) width / height, 0.01f, 100f);
        float extentX = xIsLongSide ? 1f : mapRatio;
        float extentZ = xIsLongSide ? mapRatio : 1f;
        // Backs the camera off until the floor's half-extents (long side 1, short side mapRatio)
        // fit both view axes. For a square view and an x-long floor with ratio 0.5: max(1, 0.5) /
        // 0.4 = 2.5. A scale factor of 2 halves the distance.
        camera.distance = Math.max(extentX * height / width, extentZ) / tanHalf / mapView.getScaleFactor();
        camera.lookAt(viewMatrix);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    /**
     * The outline's meshes, as StoreOverlay draws a store: fill, walls, then the outline.
     */
    private void drawBaseMap() {
        if (baseMap == null) {
            return;
        }
        GLES30.glUseProgram(shaderProgram.program);
        GLES30.glUniformMatrix4fv(shaderProgram.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        // GraphConfig's declaration order is the draw order.
        for (GraphConfig config : GraphConfig.values()) {
            List<MapElement> elements = baseMap.get(config);
            for (int i = 0; elements != null && i < elements.size(); i++) {
                MapElement element = elements.get(i);
                if (element.getTopIndex() != null) {
                    GLES30.glBindVertexArray(element.getTopIndex().getVaoId());
                    // Unsigned short indices cap each mesh at 65536 vertices.
                    GLES30.glDrawElements(GLES30.GL_TRIANGLES, element.getTriangleIndexCount(), GLES30.GL_UNSIGNED_SHORT, 0);
                }
                if (element.getSideIndex() != null) {
                    // Only the walls draw with isDiffuse at 1. It is reset so the outline and
                    // later meshes do not.
                    GLES30.glUniform1f(shaderProgram.isDiffuseLocation, 1f);
                    GLES30.glBindVertexArray(element.getSideIndex().getVaoId());
                    // Six indices (two triangles) per outline edge, so a 4-point outline draws 24.
                    GLES30.glDrawElements(GLES30.GL_TRIANGLES, element.getOutlinePointCount() * 6, GLES30.GL_UNSIGNED_SHORT, 0);
                    GLES30.glUniform1f(shaderProgram.isDiffuseLocation, 0f);
                }
                if (element.getOutlineIndex() != null) {
                    GLES30.glBindVertexArray(element.getOutlineIndex().getVaoId());
                    GLES30.glDrawElements(GLES30.GL_LINE_LOOP, element.getOutlinePointCount(), GLES30.GL_UNSIGNED_SHORT, 0);
                }
                // Unbound so that later GL calls from the overlays leave this element's vertex
                // array unchanged.
                GLES30.glBindVertexArray(0);
            }
        }
    }

    /**
     * The stores of the last frame: the highlighted ones, the zones and the other visible stores.
     * The labels and logos follow them. Every caller runs on the GL thread.
     */
    public void setGraphStores(List<GraphStore> highlighted, List<GraphStore> zones, List<GraphStore> visible) {
        // Labels and logos get the same three lists, so both show for the same stores.
        storeTextOverlay.setStores(highlighted, zones, visible);
        storeLogoOverlay.setStores(highlighted, zones, visible);
    }

    /**
     * Map coordinates to world (x, z).
     */
    public PointF mapToWorld(float mapX, float mapY) {
        // Shifted by the floor's min corner before scaling. worldToMap is the inverse.
        return GeometryUtils.toNormalizedDeviceCoords(mapX - offsetX, mapY - offsetZ, xIsLongSide, mapScale, mapRatio);
    }

    /**
     * World (x, z) to map coordinates.
     */
    public PointF worldToMap(float worldX, float worldZ) {
        // Example: mapScale 100, ratio 0.5, x long and zero offsets. World (0, 0) gives map (50,
        // 25), the centre of a 100 by 50 floor.
        float shiftX = xIsLongSide ? 1f : mapRatio;
        float shiftZ = xIsLongSide ? mapRatio : 1f;
        return new PointF((worldX + shiftX) / 2f * mapScale + offsetX, (worldZ + shiftZ) / 2f * mapScale + offsetZ);
    }

    /**
     * Null until the surface is created.
     */
    public ShaderProgram getShaderProgram() {
        return shaderProgram;
    }

    public float[] getMvpMatrix() {
        return mvpMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public boolean is3DMode() {
        return true;
    }

    public boolean isXLongSide() {
        return xIsLongSide;
    }

    /**
     * The floor's long side in map units.
     */
    public float getMapScale() {
        return mapScale;
    }

    /**
     * The floor's short side over its long side.
     */
    public float getMapRatio() {
        return mapRatio;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float getSpanX() {
        return spanX;
    }

    public float getSpanZ() {
        return spanZ;
    }

    public Context getContext() {
        return context;
    }

    public MapEventHandler getEventHandler() {
        return eventHandler;
    }
}
