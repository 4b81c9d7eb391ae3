/*
 * Draws a heat map as one full-screen textured quad in the OpenGL map. start() creates the point
 * list, and the addPoint methods add map-space points to it. On a drawHeatMap call with the map in
 * touch mode 0, enough accumulated movement or any positive angle starts a rebuild. The rebuild
 * projects the points inside the visible bounds to screen space and renders them into a bitmap
 * with HeatmapRenderer. That bitmap becomes a texture bound to a new vertex array. On other frames
 * the last texture is drawn again, and addOffset and setAngles feed the counters that drawHeatMap
 * compares and resets.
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

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.util.HeatmapRenderer;
import com.draletor.DraleTor.map.sdk.common.TextureLoader;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;
import com.draletor.DraleTor.map.sdk.domain.overlay.WeightedLatLng;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;

import java.util.ArrayList;
import java.util.List;

public final class HeatMapOverlay3D extends BaseOverlay {

    /**
     * Recreated by start(); it is given the view size and the visible points in screen space and
     * renders the heat bitmap.
     */
    private HeatmapRenderer builder;
    private List<WeightedLatLng> points;//初始有的点
    private Bitmap bitmap;
    private MapRenderer renderer;
    private MapMainView3D mapView;
    private float[] mvpMatrix = new float[16];
    /**
     * GL names of the current heat texture and its quad; 0 means none exists, and the two are
     * always deleted together.
     */
    private int textureId;
    private int vertexArray;
    private int viewWidth, viewHeight;//viewsize
    /**
     * Movement in pixels that the counters must exceed before the texture is rebuilt.
     */
    private float threshold = 30;
    private float deltaX = 100, deltaY = 100;// accumulated offsets, compared with threshold
    /**
     * Grow by deltaX and deltaY on each frame that does not rebuild, so small movements still add
     * up to a rebuild.
     */
    private float panX = 100, panY = 100;
    private float angleX, angleY, angleZ;
    /**
     * While false, drawHeatMap returns without drawing.
     */
    public boolean enabled;


    public HeatMapOverlay3D(MapRenderer renderer, MapMainView3D mapView) {
        this.mapView = mapView;
        this.renderer = renderer;
        this.visible = true;
        this.overlayType = OverlayType.HeatMap;
    }

    /**
     * Add a collection of new points to the existing points collection
     * 添加一组新的点到现有的点采集
     *
     * @param points
     */
    public final void addPoints(List<WeightedLatLng> points) {
        if (points == null) {
            return;
        }
        this.points.addAll(points);
    }

    /**
     * Add a new point to the existing points collection
     * 添加一个新的点到现有的点采集
     *
     * @param point
     */
    public final void addPoint(WeightedLatLng point) {
        // addPoint drops points until start() has created the list.
        if (null == point || points == null) {
            return;
        }
        points.add(point);
    }

    @Override
    public final void start() {
        points = new ArrayList<>();
        bitmap = null;
        builder = new HeatmapRenderer(new HeatmapRenderer.Builder());
        // The counters start at 100, above the threshold of 30, so the first drawHeatMap after
        // start rebuilds the texture.
        deltaX = 100;
        deltaY = 100;
        panX = 100;
        panY = 100;
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{vertexArray}, 0);
            textureId = 0;
            vertexArray = 0;
        }
        // This size is captured once for addOffset, which scales offsets by it; drawHeatMap reads
        // the live view size instead.
        viewWidth = mapView.getWidth();
        viewHeight = mapView.getHeight();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {
        // The names are reset to 0, so a repeated call deletes nothing. drawHeatMap also calls
        // this before each rebuild and when no point is visible.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{vertexArray}, 0);
            textureId = 0;
            vertexArray = 0;
        }
    }

    @Override
    public final boolean onTap(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public final boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent event) {
    }

    @Override
    public final void draw(Canvas canvas, Matrix mapMatrix, float zoom, float rotation) {
    }

    public final void drawHeatMap() {

        // Nothing is drawn without a shader program, while disabled, or with no points.
        if (this.renderer.getShaderProgram() == null
                || !enabled
                || CollectionUtils.isEmpty(points)) {
            return;
        }

        GLES30.glUseProgram(this.renderer.getShaderProgram().program);
        // The flag switches the shared shader to texture sampling; it is set back to 0 at the end
        // so later draws with this program are untextured.
        GLES30.glUniform1f(this.renderer.getShaderProgram().isTextureLocation, 1.0f);

        // An identity matrix is used because the quad's vertices already lie in clip space (-1 to
        // 1), so it covers the whole viewport.
        android.opengl.Matrix.setIdentityM(this.mvpMatrix, 0);
        continueEvent:
        if (mapView.getTouchMode() == 0) {
            // Worked case: after a rebuild all counters are 0. An addOffset of 0.02 on a 1080-wide
            // view sets deltaX to 21.6, which is under 30, so panX becomes 21.6. On the next frame
            // panX becomes 43.2, which is over 30, and the texture is rebuilt.
            if (deltaX > threshold || deltaY > threshold || panX > threshold || panY > threshold
                    || angleX > 0 || angleY > 0 || angleZ > 0) {//threshold30
                bitmap = null;

                ArrayList<WeightedLatLng> visiblePoints = new ArrayList<>();
                float[] invertMatrix = new float[16];
                // Inverting the renderer's MVP maps the screen back into map space. Elements 0-1
                // hold the x range and elements 2-3 the y range. The renderer offsets are then
                // added to move the bounds into the frame the points use.
                android.opengl.Matrix.invertM(invertMatrix, 0, renderer.getMvpMatrix(), 0);
                float[] visibleVertices = GeometryUtils.getVisibleBounds(mapView.getWidth(), mapView.getHeight(), invertMatrix, renderer.isXLongSide(), renderer.getMapScale(), renderer.getMapRatio());
                visibleVertices[0] += this.renderer.getOffsetX();
                visibleVertices[1] += this.renderer.getOffsetX();
                visibleVertices[2] += this.renderer.getOffsetZ();
                visibleVertices[3] += this.renderer.getOffsetZ();
                for (int i = 0; i < points.size(); i++) {
                    WeightedLatLng originPoint = points.get(i);
                    // Each copy gets screen coordinates, while the stored point keeps its map
                    // coordinates for later rebuilds.
                    WeightedLatLng copyPoint = new WeightedLatLng();
                    copyPoint.setIntensity(originPoint.getIntensity());
                    copyPoint.setPointF(originPoint.getPointF());
                    PointF pointF = originPoint.getPointF();
                    boolean isvisible;
                    if (pointF == null) {
                        isvisible = false;
                    } else {
                        float[] pointMatrix = new float[16];
                        // keep points within the visible bounds plus a margin of 5
                        if (pointF.x < visibleVertices[0] - 5.0F || pointF.x > visibleVertices[1] + 5.0F
                                || pointF.y < visibleVertices[2] - 5.0F || pointF.y > visibleVertices[3] + 5.0F) {
                            isvisible = false;
                        } else {
                            // The transform is given a copy of the renderer's matrix, not the
                            // renderer's own array.
                            System.arraycopy(renderer.getMvpMatrix(), 0, pointMatrix, 0, renderer.getMvpMatrix().length);
                            // The offsets added to the bounds are subtracted here, so the
                            // transform gets renderer-relative coordinates.
                            copyPoint.setPointF(GeometryUtils.transformScreenPoint(pointF.x - renderer.getOffsetX(), pointF.y - renderer.getOffsetZ(), pointMatrix,
                                    renderer.isXLongSide(), renderer.getMapScale(), mapView.getWidth(),
                                    mapView.getHeight(), renderer.getMapRatio()));
                            isvisible = true;
                        }
                    }
                    if (isvisible) {
                        visiblePoints.add(copyPoint);
                    }
                }
                // With no visible points the old texture is freed, so no heat is drawn where the
                // map has moved away from it.
                if (!CollectionUtils.isEmpty(visiblePoints)) {
                    builder.setWidth(mapView.getWidth());
                    builder.setHeight(mapView.getHeight());
                    builder.setPoints(visiblePoints);
                    bitmap = builder.render();
                    if (bitmap == null) {
                        // The break leaves the block before the counters are reset, so the next
                        // frame tries again; the previous texture stays in place and is drawn.
                        break continueEvent;
                    }
                } else {
                    release();
                }
                // All counters and angles are reset, so the next rebuild waits for new movement or
                // a new positive angle.
                deltaX = 0;
                deltaY = 0;
                panX = 0;
                panY = 0;
                angleX = 0;
                angleY = 0;
                angleZ = 0;

                if (null != bitmap) {
                    // The previous build's texture and vertex array are freed before new ones
                    // are made.
                    release();
                    int[] vertexArrays = new int[1];
                    GLES30.glGenVertexArrays(1, vertexArrays, 0);
                    if (vertexArrays[0] == 0) Log.d("HeatMapOverlayImpl3D", "创建新的 vertexArrays 失败");
                    GLES30.glBindVertexArray(vertexArrays[0]);
                    // The texture is loaded while the new vertex array is bound. Once the texture
                    // holds the pixels, the bitmap is recycled.
                    textureId = TextureLoader.loadTexture(bitmap);
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                    vertexArray = vertexArrays[0];
                    // Each vertex is 4 floats (16 bytes). The v coordinate is 0 at y = +1, so the
                    // top row of the bitmap appears at the top of the screen.
                    float[] VERTICES_DATA = {
                            // x, y, u, v for the 4 corners of a triangle fan
                            -1.0F, +1.0F, 0.0F, 0.0F, +1.0F, +1.0F, 1.0F, 0.0F, +1.0F, -1.0F, 1.0F, 1.0F,
                            -1.0F, -1.0F, 0.0F, 1.0F,
                    };
                    VertexBuffer vertexBuffer = new VertexBuffer(VERTICES_DATA);
                    // Position is read from byte 0 and texture coordinates from byte 8 of each
                    // 16-byte vertex.
                    vertexBuffer.bindAttribute(0, renderer.getShaderProgram().positionLocation, 2, 16);
                    vertexBuffer.bindAttribute(8, renderer.getShaderProgram().coordinatesLocation, 2, 16);
                    GLES30.glBindVertexArray(0);
                    // The vertex array keeps the buffer until the array itself is deleted.
                    GLES20.glDeleteBuffers(1, new int[]{vertexBuffer.bufferId}, 0);
                }
            } else {
                panX += deltaX;
                panY += deltaY;
            }
        }

        GLES30.glUniformMatrix4fv(renderer.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // Texture unit 1 is selected before the bind and must match the sampler uniform below.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(renderer.getShaderProgram().textureUnitLocation, 1);
        GLES30.glBindVertexArray(vertexArray);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES30.glBindVertexArray(0);

        GLES30.glUniform1f(renderer.getShaderProgram().isTextureLocation, 0.0f);
    }

    /**
     * Any angle above 0 forces a rebuild on the next drawHeatMap; zero or negative angles do not.
     */
    public final void setAngles(float angleX, float angleY, float angleZ) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
    }

    /**
     * Offsets are taken as absolute values and scaled by the view size from start(). For example,
     * -0.05 on an 800-wide view adds 40 to deltaX, which is over the threshold.
     */
    public final void addOffset(float offsetX, float offsetY) {
        deltaX += Math.abs(offsetX) * viewWidth;
        deltaY += Math.abs(offsetY) * viewHeight;
    }
}
