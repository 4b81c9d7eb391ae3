/*
 * Draws store and POI name labels as camera-facing textured quads in the OpenGL map scene. setData
 * builds one entry per store that has a 3D center, keyed by store id, and gives it a text style
 * and possibly a facility found near its center point. layoutLabels projects each entry to screen
 * pixels, in three priority passes, and keeps only labels whose padded boxes do not collide. It
 * renders a bitmap and uploads a texture and vertex array for each kept label the first time that
 * label is needed. draw3D then draws the visibleEntries list, so the expected order is setData,
 * then setStores or layoutLabels, then draw3D, with GL calls made while a GL context is current.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.Camera;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.common.TextureLoader;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreIndex;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformation;
import com.draletor.DraleTor.map.sdk.domain.out.BitmapInformationFactory;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreLayer;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;
import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StoreTextOverlay3D extends BaseOverlay {
    /**
     * Scratch matrices reused by draw3D; both are reset to identity for each entry before use.
     */
    private float[] modelMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    private MapRenderer renderContext;
    private MapMainView3D mapView;
    /**
     * Styles for stores whose isSchema() is true, taken from the layer's second-text index; the
     * poi* fields below hold the styles for the other stores.
     */
    private PoiNameGraph defaultTextStyle;
    private Map<String, PoiNameGraph> typeStyles;
    private Map<Integer, PoiNameGraph> idStyles;
    /**
     * Keyed by store id and holding every entry with a 3D center. It is null after
     * releaseTextures, start or release, and layoutLabels does nothing until setData fills it
     * again.
     */
    private Map<Integer, StoreTextEntry> storeEntries;
    private List<GraphStore> stores;
    private List<GraphStore> focusStores; // 选中的
    private List<GraphStore> zoneStores;
    /**
     * Entries that passed the last layout; only these are drawn by draw3D.
     */
    private List<StoreTextEntry> visibleEntries;
    private List<StoreTextEntry> drawnEntries;
    private List<FacilityBean> facilities;
    private PoiNameGraph defaultPoiStyle;
    private Map<String, PoiNameGraph> poiTypeStyles;
    private Map<Integer, PoiNameGraph> poiIdStyles;
    /**
     * View size captured in setData and used only for quad scale in uploadEntry; layoutLabels
     * reads the map view's current size instead.
     */
    private int viewWidth;
    private int viewHeight;
    private String mapId;

    public StoreTextOverlay3D(MapRenderer renderContext, MapMainView3D mapMainView) {
        this.mapView = mapMainView;
        this.renderContext = renderContext;
        this.visible = true;
        this.overlayType = OverlayType.StoreText;


    }

    /**
     * This rebuilds the entries from scratch, freeing the textures held by old entries.
     * Returns early without touching styles when data is null, and with styles set but no entries
     * when the store list is empty.
     */
    public void setData(final GraphStoreLayer data, FacilityList facilityList, String mapId) {
        // A null layer returns before anything is reset, so the previous entries, styles and
        // textures stay in use.
        if (data == null) return;
        stores = data.getStores();
        {
            // The second-text index styles schema stores and the text index styles ordinary POIs;
            // each gives a default, a per-type map and a per-id map.
            MapOverlay info = data.getInfo();
            StoreIndex secondText = info.getSecondText();
            defaultTextStyle = secondText.getDefaultStyle();

            typeStyles = secondText.getTypeStyles();
            idStyles = secondText.getIdStyles();

            StoreIndex poiText = info.getText();
            defaultPoiStyle = poiText.getDefaultStyle();
            poiTypeStyles = poiText.getTypeStyles();
            poiIdStyles = poiText.getIdStyles();
        }

        viewWidth = mapView.getWidth();
        viewHeight = mapView.getHeight();
        // A null facility list keeps the facilities from an earlier call rather than clearing
        // them.
        if (facilityList != null) {
            facilities = facilityList.getFacilities();
        }
        this.mapId = mapId;

        // This return comes before releaseTextures, so entries and textures from an earlier call
        // are kept when the new store list is empty.
        if (CollectionUtils.isEmpty(stores)) {
            return;
        }

        // Old GL ids are freed before the map is replaced, because once storeEntries is
        // overwritten they can no longer be reached.
        releaseTextures();
        storeEntries = new HashMap<>();
        // A fresh empty list means draw3D shows nothing until layoutLabels runs again for the new
        // entries.
        visibleEntries = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            GraphStore store = stores.get(i);
            PoiNameGraph textStyle = null;
            // A map lookup that misses returns null, which is what lets each level fall through to
            // the next one.
            if (store.isSchema()) {
                // 文本样式优先级 id > type > default
                if (!CollectionUtils.isEmpty(idStyles)) {
                    textStyle = (PoiNameGraph) idStyles.get(store.getId());
                }
                if (textStyle == null && !CollectionUtils.isEmpty(typeStyles)) {
                    textStyle = (PoiNameGraph) typeStyles.get(store.getsType());
                }
                if (textStyle == null) {
                    textStyle = defaultTextStyle;
                }
            } else {
                // 普通POI文本样式优先级 id > type > default
                if (!CollectionUtils.isEmpty(poiIdStyles)) {
                    textStyle = (PoiNameGraph) poiIdStyles.get(store.getId());
                }
                if (textStyle == null && !CollectionUtils.isEmpty(poiTypeStyles)) {
                    textStyle = (PoiNameGraph) poiTypeStyles.get(store.getsType());
                }

                if (textStyle == null) {
                    textStyle = defaultPoiStyle;
                }
            }
            StoreTextEntry entry = new StoreTextEntry();
            entry.setStoreId(store.getId());
            entry.setTextStyle(textStyle);

            // 中心点与设施位置重合或相近时关联该设施
            {
                // Every facility is checked and each match overwrites the last one, so the last
                // matching facility in the list wins. For example, a center of (100, 200) matches
                // a facility at (103, 198), but not one at (106, 200).
                PointF anchor = store.getCenterPoint();
                if (anchor != null) {
                    if (!CollectionUtils.isEmpty(facilities)) {
                        for (int j = 0; j < facilities.size(); j++) {
                            FacilityBean facilityBean = facilities.get(j);
                            if (facilityBean.getPosition() != null) {
                                if (anchor.x == facilityBean.getPosition().x && anchor.y == facilityBean.getPosition().y
                                        || Math.abs((anchor.x - facilityBean.getPosition().x)) < 5 && Math.abs((anchor.y - facilityBean.getPosition().y)) < 5) {
                                    entry.setFacility(facilityBean);
                                }
                            }
                        }
                    }
                }
            }
            // Stores without a 3D center get no entry, and all three layout passes skip them
            // through the containsKey check. A repeated store id replaces the earlier entry.
            if (store.getCenterPoint3D() != null) {
                entry.setCenter(store.getCenterPoint3D());
                entry.setLabel(store.getLabel());
                storeEntries.put(entry.getStoreId(), entry);
            }
        }
    }

    /**
     * Turns a label bitmap into a texture and a vertex array for a quad. The ids go into the
     * selected or plain slots according to entry.isSelected(), so the caller must set the
     * selection state first. The bitmap is recycled here and must not be used afterwards.
     */
    private void uploadEntry(StoreTextEntry entry, Bitmap bitmap) {
        int[] vertexArrays = new int[1];
        GLES30.glGenVertexArrays(1, vertexArrays, 0);
        // A failed allocation is only logged; the code goes on with id 0, which leaves the entry
        // with an id that later checks treat as "not built yet".
        if (vertexArrays[0] == 0) {
            Log.d("StoreTextOverlayImpl3D", "创建新的 vertexArrays 失败");
        }

        GLES30.glBindVertexArray(vertexArrays[0]);
        if (entry.isSelected()) {
            entry.setSelectedVertexArrayId(vertexArrays[0]);
        } else {
            entry.setVertexArrayId(vertexArrays[0]);
        }
        // The entry is already stored under this id, so this put leaves the map's contents
        // unchanged.
        storeEntries.put(entry.getStoreId(), entry);

        // The quad size is the bitmap size as a fraction of the longer view side. For example, a
        // 200x50 bitmap in a 1080x1920 view gives scaleX ≈ 0.104 and scaleY ≈ 0.026.
        float scaleX = 0;
        // When both view sides are zero, neither branch runs and the scales stay 0, which gives a
        // quad of zero size.
        float scaleY = 0;
        if (viewWidth > viewHeight) {
            scaleX = (float) bitmap.getWidth() / (float) viewWidth;
            scaleY = (float) (bitmap.getHeight()) / (float) viewWidth;
        } else if (viewHeight > 0) {
            scaleX = (float) bitmap.getWidth() / (float) viewHeight;
            scaleY = (float) (bitmap.getHeight()) / (float) viewHeight;
        }
        entry.setScaleX(scaleX);
        entry.setScaleY(scaleY);
        entry.setWidth((float) (bitmap.getWidth()));
        entry.setHeight((float) bitmap.getHeight());
        // The texture is loaded before the bitmap is recycled; the width and height above are also
        // read before recycle, because they are not usable afterwards.
        int texId = TextureLoader.loadTexture(bitmap);
        bitmap.recycle();
        if (entry.isSelected()) {
            entry.setSelectedTextureId(texId);
        } else {
            entry.setTextureId(texId);
        }

        // 定义矩形的顶点数据
        float[] vertexData = {
                // 位置        // 纹理坐标
                -scaleX / 2, scaleY, 0.0f, 0.0f, // 左上角
                scaleX / 2, scaleY, 1.0f, 0.0f,// 右上角
                scaleX / 2, 0, 1.0f, 1.0f, // 右下角
                -scaleX / 2, 0, 0.0f, 1.0f  // 左下角
        };

        // Each vertex has four floats, so the stride is 16 bytes: position at byte offset 0 and
        // texture coordinates at byte offset 8. These bindings are recorded in the vertex array
        // that is bound at this point.
        VertexBuffer vertexBuffer = new VertexBuffer(vertexData);
        vertexBuffer.bindAttribute(0, renderContext.getShaderProgram().positionLocation, 2, 4 * 4);
        vertexBuffer.bindAttribute(2 * 4, renderContext.getShaderProgram().coordinatesLocation, 2, 4 * 4);
        // Unbinding keeps later buffer or attribute calls from changing this label's vertex array.
        GLES30.glBindVertexArray(0);
    }

    /**
     * Replaces the three store lists and lays out again at once. Only stores that were given to
     * setData have entries, so stores that are new here are skipped.
     */
    public void setStores(List<GraphStore> focusStores, List<GraphStore> zoneStores, List<GraphStore> wholeStores) {
        this.focusStores = focusStores;
        this.zoneStores = zoneStores;
        this.stores = wholeStores;
        layoutLabels();
    }


    @Override
    public void start() {
        // Clears state to the same extent as release: GL resources, lists and all six style
        // references.
        releaseTextures();
        stores = null;
        focusStores = null;
        visibleEntries = null;
        drawnEntries = null;
        defaultTextStyle = null;
        typeStyles = null;
        idStyles = null;
        defaultPoiStyle = null;
        poiTypeStyles = null;
        poiIdStyles = null;
    }

    /**
     * Zero ids are ignored by glDelete calls. Selected resources are deleted only when a selected
     * vertex array was ever created. The entries go with them, so none is deleted twice.
     */
    private void releaseTextures() {
        // Plain ids are deleted whether or not they were ever built, and deleting id 0 has no
        // effect.
        if (!CollectionUtils.isEmpty(storeEntries)) {
            for (StoreTextEntry entry : storeEntries.values()) {
                GLES20.glDeleteTextures(1, new int[]{entry.getTextureId()}, 0);
                GLES30.glDeleteVertexArrays(1, new int[]{entry.getVertexArrayId()}, 0);
                if (entry.getSelectedVertexArrayId() != 0) {
                    GLES20.glDeleteTextures(1, new int[]{entry.getSelectedTextureId()}, 0);
                    GLES30.glDeleteVertexArrays(1, new int[]{entry.getSelectedVertexArrayId()}, 0);
                }
            }
        }
        // Once this is null, layoutLabels returns early and the old entries cannot be reached or
        // freed again.
        storeEntries = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {
        // Frees the GL ids and clears the style references, so both layoutLabels and draw3D return
        // early afterwards.
        releaseTextures();
        stores = null;
        focusStores = null;
        visibleEntries = null;
        drawnEntries = null;
        defaultTextStyle = null;
        typeStyles = null;
        idStyles = null;
        defaultPoiStyle = null;
        poiTypeStyles = null;
        poiIdStyles = null;
    }

    @Override
    public boolean onTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        return false;
    }

    @Override
    public void onDragMove(MotionEvent e) {

    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {

    }

    /**
     * Draws each entry in visibleEntries as a quad that faces the camera, using the shared shader
     * program. The isTexture uniform is switched on for the loop and set back to 0 afterwards, so
     * later draws with the same program are not textured.
     */
    public void draw3D(float[] mvp, float pitch, float yaw, Camera camera) {
        if (CollectionUtils.isEmpty(visibleEntries)) return;
        // defaultPoiStyle is null after start or release, so this check also stops drawing once
        // the data has been cleared.
        if (defaultPoiStyle == null) return;
        if (renderContext.getShaderProgram() == null) return;
        GLES30.glUseProgram(renderContext.getShaderProgram().program);
        GLES30.glUniform1f(renderContext.getShaderProgram().isTextureLocation, 1.0f);

        if (!CollectionUtils.isEmpty(visibleEntries)) {
            for (int j = 0; j < visibleEntries.size(); j++) {
                StoreTextEntry entry = visibleEntries.get(j);
                // 按与相机的距离缩放，使文字在屏幕上保持大小
                float scale;
                // The entry's 2D center y is used as world Z. The scale is 0.8 times the distance
                // from the camera to the label's height point. For example, a camera offset of (3,
                // 0, 4) from that point gives a distance of 5 and a scale of 4.
                if (renderContext.is3DMode()) {
                    scale = (float) Math.sqrt(Math.pow(camera.getPosition()[0] - entry.getCenter().x, 2) + Math.pow(camera.getPosition()[1] - MapConfig.storeHeight, 2) + Math.pow(camera.getPosition()[2] - entry.getCenter().y, 2)) * 0.8f;
                } else {
                    // Without depth mode the reference height is half the quad's own height
                    // instead of storeHeight.
                    scale = (float) Math.sqrt(Math.pow(camera.getPosition()[0] - entry.getCenter().x, 2) + Math.pow(camera.getPosition()[1] - (0.f + entry.getScaleY() / 2f), 2) + Math.pow(camera.getPosition()[2] - entry.getCenter().y, 2)) * 0.8f;
                }
                android.opengl.Matrix.setIdentityM(modelMatrix, 0);
                android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
                // With depth testing on, labels are lifted to storeHeight. Otherwise they
                // sit just above outlineHeight, so they are not hidden by the floor.
                if (renderContext.is3DMode()) {
                    android.opengl.Matrix.translateM(modelMatrix, 0, entry.getCenter().x, MapConfig.storeHeight, entry.getCenter().y);
                } else {
                    android.opengl.Matrix.translateM(modelMatrix, 0, entry.getCenter().x, MapConfig.outlineHeight + 0.002f, entry.getCenter().y);
                }
                // Turn by the camera yaw, then tilt back by the camera pitch, so the quad faces the
                // viewer before it is scaled.
                android.opengl.Matrix.rotateM(modelMatrix, 0, yaw, 0, 1, 0);
                android.opengl.Matrix.rotateM(modelMatrix, 0, -pitch, 1, 0, 0);
                // A uniform scale that grows with the camera distance cancels the perspective
                // shrink, so nearby and distant labels come out about the same size on screen.
                android.opengl.Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
                // Model is applied first, then the caller's view-projection: mvpMatrix = mvp ×
                // modelMatrix.
                android.opengl.Matrix.multiplyMM(mvpMatrix, 0, mvp, 0, modelMatrix, 0);

                GLES30.glUniformMatrix4fv(renderContext.getShaderProgram().mvpMatrixLocation, 1, false, mvpMatrix, 0);
                // This first bind goes to whichever texture unit is active at this point; the bind
                // after glActiveTexture below is the one on unit 1, which the sampler reads.
                if (entry.isSelected()) {
                    GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, entry.getSelectedTextureId());
                } else {
                    GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, entry.getTextureId());
                }
                GLES30.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES30.glUniform1i(renderContext.getShaderProgram().textureUnitLocation, 1);

                if (entry.isSelected()) {
                    GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, entry.getSelectedTextureId());
                    GLES30.glBindVertexArray(entry.getSelectedVertexArrayId());
                } else {
                    GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, entry.getTextureId());
                    GLES30.glBindVertexArray(entry.getVertexArrayId());
                }
                // A fan over the four corners in order draws the quad as two triangles.
                GLES30.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
                // Unbinding after each label keeps one label's vertex array from being changed by
                // later GL calls.
                GLES30.glBindVertexArray(0);
            }
        }
        GLES30.glUniform1f(renderContext.getShaderProgram().isTextureLocation, 0.0f);
    }

    /**
     * Three passes share one occupied list: focused stores, then zone stores, then all stores.
     * That order gives selected labels first claim on screen space. The added map keeps a focused
     * store from being placed again as a plain label in the later passes.
     */
    public void layoutLabels() {
        // Needs entries from setData and the styles loaded with them; otherwise the previous
        // visibleEntries list is left unchanged.
        if (CollectionUtils.isEmpty(storeEntries)) return;
        if (defaultPoiStyle == null) return;
        visibleEntries = new ArrayList<StoreTextEntry>();
        drawnEntries = new ArrayList<StoreTextEntry>();
        // Screen boxes of the labels placed so far in this layout; overlapsAny both tests against
        // this list and adds to it.
        List<RectF> occupied = new ArrayList<RectF>();

        Map<Integer, GraphStore> added = new HashMap<>();
        // 选中的文本优先排布
        if (!CollectionUtils.isEmpty(focusStores)) {
            for (GraphStore data : focusStores) {
                GraphStore store = data;
                // Focused entries are matched by list membership with contains, which uses
                // GraphStore equality.
                if (store == null) {
                    continue;
                }

                // A focused store is laid out only if it is also present in the whole or zone
                // list. Focus on a store outside the current set shows nothing.
                if (!((!CollectionUtils.isEmpty(stores) && stores.contains(store))
                        || (!CollectionUtils.isEmpty(zoneStores) && zoneStores.contains(store)))) {
                    continue;
                }

                if (!storeEntries.containsKey(store.getId())) {
                    continue;
                }

                if (CollectionUtils.isEmpty(store.getLabel())) {
                    continue;
                }

                // The id is recorded before the screen checks, so a focused store that is off
                // screen or collides still keeps its plain label out of the later passes and shows
                // no label at all.
                added.put(store.getId(), store);

                StoreTextEntry entry = storeEntries.get(store.getId());
                // Selection is set before uploadEntry so that the ids land in the selected slots.
                // The selected texture is built once and reused until releaseTextures.
                entry.setSelected(true);
                if (entry.getSelectedVertexArrayId() == 0) {
                    BitmapInformation bitmapInformation = null;
                    if (entry.getFacility() != null) {
                        // With a facility, the legend icon cached for this map and facility type
                        // is stacked above the text and centered horizontally. Text size is 1.5
                        // times the style size in sp, and the style's stroke color is used as the
                        // text color.
                        LinearLayout linearLayout = new LinearLayout(renderContext.getContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        TextView textView = new TextView(renderContext.getContext());
                        ImageView imageView = new ImageView(renderContext.getContext());
                        imageView.setImageBitmap(LegendPhotoLoader.getCachedBitmap(this.mapId, entry.getFacility().getType()));
                        linearLayout.addView(imageView);
                        textView.setText(entry.getLabel());
                        textView.setTextSize(entry.getTextStyle().getTextSize() * 1.5f);
                        textView.setTextColor(entry.getTextStyle().getStrokeColor());
                        linearLayout.addView(textView);
                        bitmapInformation = BitmapInformationFactory.fromView(linearLayout);
                    } else {
                        TextView textView = new TextView(renderContext.getContext());
                        textView.setText(entry.getLabel());
                        textView.setTextColor(entry.getTextStyle().getStrokeColor());
                        textView.setTextSize(entry.getTextStyle().getTextSize() * 1.5f);
                        bitmapInformation = BitmapInformationFactory.fromView(textView);
                    }
                    if (bitmapInformation != null) {
                        Bitmap bitmap = bitmapInformation.getmBitmap();
                        // A null bitmap skips this store for this layout, but its id stays in
                        // added, so it gets no plain label either.
                        if (bitmap == null) continue;
                        uploadEntry(entry, bitmap);
                    }
                }

                // Projects the entry's center to screen pixels, the same point draw3D uses as the
                // quad's bottom center.
                PointF anchor = GeometryUtils.transformPoint(entry.getCenter().x, entry.getCenter().y, renderContext.getMvpMatrix(), mapView.getWidth(), mapView.getHeight(), renderContext.is3DMode());
                // The quad rises above its anchor, so the point moves up by half the bitmap height
                // to center the collision box on the drawn label. For example, a 50-pixel-high
                // bitmap moves the point up 25 pixels.
                anchor.y -= entry.getHeight() / 2f;

                // The bounds are strict: an anchor exactly on a view edge is treated as off
                // screen.
                if (anchor.x > 0 && anchor.x < mapView.getWidth()) {
                    if (anchor.y > 0 && anchor.y < mapView.getHeight()) {
                        placeLabel(visibleEntries, entry, occupied, anchor.x, anchor.y);
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(zoneStores)) {
            for (GraphStore graphStore : zoneStores) {
                GraphStore store = graphStore;
                if (store == null) {
                    continue;
                }
                if (CollectionUtils.isEmpty(store.getLabel())) {
                    continue;
                }
                if (added.get(store.getId()) != null) {
                    continue;
                }
                if (storeEntries.containsKey(store.getId())) {
                    StoreTextEntry entry = storeEntries.get(store.getId());
                    // Clears a selection left over from an earlier layout, so the plain texture is
                    // drawn and built if needed.
                    entry.setSelected(false);

                    PointF anchor = GeometryUtils.transformPoint(entry.getCenter().x, entry.getCenter().y, renderContext.getMvpMatrix(), mapView.getWidth(), mapView.getHeight(), renderContext.is3DMode());
                    anchor.y -= entry.getHeight() / 2f;

                    if (anchor.x > 0 && anchor.x < mapView.getWidth()) {
                        if (anchor.y > 0 && anchor.y < mapView.getHeight()) {
                            placeLabel(visibleEntries, entry, occupied, anchor.x, anchor.y);
                        }
                    }
                }
            }
        }

        // A store that was in the zone list reaches placeLabel again here at the same point. Its
        // box either collides with the box it claimed in the zone pass or fails again against a
        // list that has only grown, so it is never added twice.
        if (!CollectionUtils.isEmpty(stores)) {
            for (GraphStore graphStore : stores) {
                GraphStore store = graphStore;
                if (store == null) {
                    continue;
                }
                if (CollectionUtils.isEmpty(store.getLabel())) {
                    continue;
                }
                if (added.get(store.getId()) != null) {
                    continue;
                }
                if (storeEntries.containsKey(store.getId())) {
                    StoreTextEntry entry = storeEntries.get(store.getId());
                    // Same steps as the zone pass; stores already placed there keep their screen
                    // space ahead of stores that only appear in this list.
                    entry.setSelected(false);
                    PointF anchor = GeometryUtils.transformPoint(entry.getCenter().x, entry.getCenter().y, renderContext.getMvpMatrix(), mapView.getWidth(), mapView.getHeight(), renderContext.is3DMode());
                    anchor.y -= entry.getHeight() / 2f;

                    if (anchor.x > 0 && anchor.x < mapView.getWidth()) {
                        if (anchor.y > 0 && anchor.y < mapView.getHeight()) {
                            placeLabel(visibleEntries, entry, occupied, anchor.x, anchor.y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the entry to visibleEntries when its text box is free and, for an unselected entry,
     * builds its plain texture the first time. The box comes from measuring only the label text at
     * the rendered size; a facility icon above the text is not counted.
     */
    private void placeLabel(List<StoreTextEntry> visibleEntries, StoreTextEntry entry, List<RectF> occupied, float anchorX, float anchorY) {
        if (visibleEntries == null || entry == null) {
            return;
        }

        String text = entry.getLabel();
        PointF anchor = new PointF(anchorX, anchorY);

        if (CollectionUtils.isEmpty(text)) return;
        Paint paintFill = PaintHelper.createFillPaint();
        PoiNameGraph textStyle = entry.getTextStyle();
        paintFill.setTextSize(PaintHelper.spToPx(renderContext.getContext(), textStyle.getTextSize() * 1.5f));
        float halfWidth = paintFill.measureText(text) / 2f;
        // The height is the text size converted to pixels, and integer division drops an odd
        // remaining pixel.
        int halfHeight = PaintHelper.spToPx(renderContext.getContext(), textStyle.getTextSize() * 1.5f) / 2;
        // On success overlapsAny has already stored this box in occupied, so later labels are
        // tested against it.
        if (!this.overlapsAny(anchor.x, anchor.y, halfWidth, halfHeight, occupied)) {
            visibleEntries.add(entry);
            if (!entry.isSelected()) {
                // The plain texture is built lazily; an id of 0 means it has not been uploaded
                // yet.
                if (entry.getVertexArrayId() == 0) {
                    BitmapInformation bitmapInformation = null;
                    if (entry.getFacility() != null) {
                        LinearLayout linearLayout = new LinearLayout(renderContext.getContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        ImageView imageView = new ImageView(renderContext.getContext());
                        imageView.setImageBitmap(LegendPhotoLoader.getCachedBitmap(this.mapId, entry.getFacility().getType()));
                        linearLayout.addView(imageView);
                        TextView textView = new TextView(renderContext.getContext());
                        textView.setText(text);
                        textView.setTextSize(entry.getTextStyle().getTextSize() * 1.5f);
                        textView.setTextColor(entry.getTextStyle().getStrokeColor());
                        linearLayout.addView(textView);
                        bitmapInformation = BitmapInformationFactory.fromView(linearLayout);
                    } else {
                        TextView textView = new TextView(renderContext.getContext());
                        textView.setText(entry.getLabel());
                        textView.setTextColor(entry.getTextStyle().getStrokeColor());
                        textView.setTextSize(entry.getTextStyle().getTextSize() * 1.5f);
                        bitmapInformation = BitmapInformationFactory.fromView(textView);
                    }
                    if (bitmapInformation != null) {
                        Bitmap bitmap = bitmapInformation.getmBitmap();
                        // Returning here leaves the entry in visibleEntries with its plain ids
                        // still 0.
                        if (bitmap == null) return;
                        uploadEntry(entry, bitmap);
                    }
                }
            }
        }
    }


    // 与已占用区域相交时返回 true，否则记录该区域并返回 false
    private static boolean overlapsAny(float cx, float cy, float halfWidth, int halfHeight, List<RectF> occupied) {
        // The box is padded by 8 pixels on every side. For example, center (100, 50) with half
        // sizes 40 and 10 gives (52, 32)-(148, 68). RectF.intersects treats edges that only touch
        // as no overlap, so labels may sit 16 pixels apart.
        RectF rect = new RectF(cx - halfWidth - 8.0f, cy - halfHeight - 8.0f, cx + halfWidth + 8.0f, cy + halfHeight + 8.0f);
        Iterator it = occupied.iterator();

        RectF other;
        // Returns true at the first box that intersects, without recording anything. If no box
        // intersects, including when the list is empty, the new box is added and false is
        // returned.
        do {
            if (!it.hasNext()) {
                occupied.add(rect);
                return false;
            }

            other = (RectF) it.next();
        } while (!RectF.intersects(other, rect));

        return true;
    }

    /**
     * Per-store label state. It holds two independent texture and vertex-array pairs, one plain
     * and one selected, and 0 in either means that pair has not been built.
     */
    private final class StoreTextEntry {
        private int storeId;
        /**
         * The store's 3D center point: x maps to world X and y to world Z.
         */
        private PointF center;
        private String label;
        private boolean selected;
        private PoiNameGraph textStyle;
        private FacilityBean facility;
        private int textureId;
        private int vertexArrayId;

        private float scaleX;
        private float scaleY;
        /**
         * Bitmap size in pixels from the last upload; height shifts the layout anchor so the
         * collision box matches the drawn quad.
         */
        private float width;
        private float height;

        /**
         * Filled only while the entry is selected during an upload; releaseTextures deletes this
         * pair only when the vertex array id is non-zero.
         */
        private int selectedTextureId;
        private int selectedVertexArrayId;

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getStoreId() {
            return this.storeId;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public PointF getCenter() {
            return this.center;
        }

        public void setCenter(PointF center) {
            this.center = center;
        }

        public String getLabel() {
            return this.label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getTextureId() {
            return textureId;
        }

        public void setTextureId(int textureId) {
            this.textureId = textureId;
        }

        public int getVertexArrayId() {
            return vertexArrayId;
        }

        public void setVertexArrayId(int vertexArrayId) {
            this.vertexArrayId = vertexArrayId;
        }

        public int getSelectedTextureId() {
            return selectedTextureId;
        }

        public void setSelectedTextureId(int selectedTextureId) {
            this.selectedTextureId = selectedTextureId;
        }

        public int getSelectedVertexArrayId() {
            return selectedVertexArrayId;
        }

        public void setSelectedVertexArrayId(int selectedVertexArrayId) {
            this.selectedVertexArrayId = selectedVertexArrayId;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public PoiNameGraph getTextStyle() {
            return this.textStyle;
        }

        public void setTextStyle(PoiNameGraph textStyle) {
            this.textStyle = textStyle;
        }

        public FacilityBean getFacility() {
            return this.facility;
        }

        public void setFacility(FacilityBean facility) {
            this.facility = facility;
        }
    }


}
