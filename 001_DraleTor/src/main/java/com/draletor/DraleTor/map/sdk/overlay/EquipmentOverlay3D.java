/*
 * Renders facility icons as textured OpenGL quads in the 3D map and turns taps on them into
 * facility-click messages. bindData builds one Sprite for each facility whose type icon is cached,
 * with its own vertex array and a texture shared per type. Because of these GL objects, bindData,
 * start, release and drawSprites need the GL context current. highlightIds and clearHighlight set
 * an id filter and call updateVisible, which projects each sprite to the screen, keeps those
 * strictly inside the view and drops any whose 50-pixel box overlaps one already kept. drawSprites
 * and onTap(float, float) both work from that visible list; the Canvas draw and onTap(MotionEvent)
 * do nothing.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.common.Camera;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.MapEventHandler;
import com.draletor.DraleTor.map.sdk.common.TextureLoader;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityBean;
import com.draletor.DraleTor.map.sdk.domain.overlayData.FacilityList;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.FacilityClickListener;
import com.draletor.DraleTor.map.sdk.view.MapMainView3D;
import com.draletor.DraleTor.map.sdk.view.MapRenderer;
import com.draletor.DraleTor.net.http.request.LegendPhotoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备覆盖层
 */
public final class EquipmentOverlay3D extends BaseOverlay {
    private final float collisionPadding = 25; // 碰撞检测
    private final float densityLimit = 30;     // 同时展示点密度限制
    private final float densityCap = 1 * 1000 * 1.5f; // 密度阈值

    private MapMainView3D mapView;
    private MapRenderer viewport;
    private FacilityList data;
    private List<FacilityBean> facilities;
    private Map<Integer, Boolean> selectedIds; // <id, selected>
    private List<Sprite> visibleSprites;       // 视觉区域内设备
    private boolean highlighting;              // 是否点亮

    // 精灵
    private String mapId;
    /**
     * Each type gets one texture, shared by every sprite of that type. Sprites of one type
     * therefore hold the same texture id.
     */
    private Map<Integer, Integer> textureByType; // <type, textureId>
    /**
     * Keyed by facility id. Only facilities whose icon was cached at bind time get an entry, and a
     * duplicate id replaces the earlier sprite.
     */
    private Map<Integer, Sprite> sprites;
    private Map<Integer, FacilityBean> facilityById;
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private int viewWidth;
    private int viewHeight;

    private boolean clickEnabled;
    // 点击图标回调
    private FacilityClickListener clickListener;
    public void setClickListener(FacilityClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 构造方法
     *
     * @param viewport 视窗
     * @param mapView  地图
     */
    public EquipmentOverlay3D(MapRenderer viewport, MapMainView3D mapView) {
        this.mapView = mapView;
        this.viewport = viewport;
        this.visible = true;
        this.overlayType = OverlayType.Equipment;

        this.selectedIds = new HashMap<>();
        this.sprites = new HashMap<>();
        this.textureByType = new HashMap<>();
        this.facilityById = new HashMap<>();
    }

    /**
     * 数据绑定
     *
     * @param list  数据
     */
    public void bindData(FacilityList list, String mapId) {
        // Earlier sprites are not removed here; start() deletes them. A rebind without start keeps
        // old sprites, and only ids seen again are replaced.
        this.data = list;
        this.mapId = mapId;
        // The view size is read at bind time. Before layout both sizes are 0, and the sprite size
        // below then stays 0.
        this.viewWidth = this.mapView.getWidth();
        this.viewHeight = this.mapView.getHeight();

        if (list != null) {
            this.facilities = list.getFacilities();
        } else {
            this.facilities = null;
        }

        if (list == null || this.facilities == null) {
            return;
        }

        float width = 0;
        float height = 0;
        float fixedSize = 30f;
        // Sprite size is 30 divided by the longer view side, e.g. 30/1080 ≈ 0.028 on a 1080-wide
        // landscape view; a view not yet laid out leaves both sizes at 0.
        if (this.viewWidth > this.viewHeight) {
            width = (float) fixedSize / this.viewWidth;
            height = (float) fixedSize / this.viewWidth;
        } else if (this.viewHeight > 0) {
            width = (float) fixedSize / this.viewHeight;
            height = (float) fixedSize / this.viewHeight;
        }

        // Each facility must have a non-null position, since its x and y are read directly.
        for (int i = 0; i < this.facilities.size(); ++i) {
            FacilityBean bean = this.facilities.get(i);
            this.facilityById.put(bean.getId(), bean);

            Sprite sprite = new Sprite();
            sprite.id = bean.getId();

            PointF position = bean.getPosition();
            // The mapped point is later used as world x and world z: drawSprites translates to (x,
            // storeHeight, y).
            sprite.position = this.viewport.mapToWorld(position.x, position.y);
            sprite.type = bean.getType();

            sprite.width = width;
            sprite.height = height;
            int type = bean.getType();
            Bitmap bitmap = LegendPhotoLoader.getCachedBitmap(this.mapId, type);
            if (bitmap != null) {
                int[] vertexArrays = new int[1];
                GLES30.glGenVertexArrays(1, vertexArrays, 0);
                // A failed allocation is only logged; the sprite is still stored with vertex array
                // 0.
                if (vertexArrays[0] == 0) {
                    Log.d("EquipmentOverlayImpl3D", "创建新的 vertexArrays 失败");
                }

                GLES30.glBindVertexArray(vertexArrays[0]);
                // The bitmap is uploaded only for the first sprite of a type; later sprites of
                // that type reuse its texture id.
                if (textureByType.containsKey(sprite.type)) {
                    sprite.textureId = textureByType.get(sprite.type);
                } else {

                    sprite.textureId = TextureLoader.loadTexture(bitmap);
                    textureByType.put(sprite.type, sprite.textureId);
                }

                sprite.vertexArrayId = vertexArrays[0];
                sprites.put(sprite.id, sprite);

                // 设置坐标位置
                float[] vertexData = {
                        // posX, posY, s, t
                        -sprite.width / 2, sprite.height, 0.0f, 0.0f,
                        sprite.width / 2, sprite.height, 1.0f, 0.0f,
                        sprite.width / 2, 0.0f, 1.0f, 1.0f,
                        -sprite.width / 2, 0.0f, 0.0f, 1.0f
                };

                // 顶点与纹理坐标
                VertexBuffer buffer = new VertexBuffer(vertexData);
                // Each vertex holds four floats, a stride of 16 bytes. Position is read from byte
                // 0 and texture coordinates from byte 8.
                buffer.bindAttribute(0, this.viewport.getShaderProgram().positionLocation, 2, 4 * 4);
                buffer.bindAttribute(2 * 4, this.viewport.getShaderProgram().coordinatesLocation, 2, 4 * 4);
                // Unbinding stops later attribute setup from changing this sprite's vertex array.
                GLES30.glBindVertexArray(0);
            }
        }
    }

    /**
     * 按类型过滤
     * @param values 指定类型
     * @return 过滤集合
     */
    public List<FacilityBean> filterByType(List<Integer> values) {
        // Returns null, not an empty list, when either the wanted types or the bound facilities
        // are empty.
        if(CollectionUtils.isEmpty(values)) return null;
        if(CollectionUtils.isEmpty(this.facilities)) return null;

        List<FacilityBean> result = new ArrayList<>();
        for(FacilityBean facility: this.facilities) {
            if(values.contains(facility.getType())) result.add(facility);
        }

        return result;
    }

    // 高亮设置部分
    public void highlightIds(List<Integer> ids) {
        // A null or empty id list turns highlighting on with nothing selected, so no sprite is
        // shown.
        this.highlighting = true;
        this.selectedIds.clear();
        if(ids != null) {
            for(Integer id: ids) { this.selectedIds.put(id, true); }
        }

        updateVisible();
        this.mapView.refreshMap(); // 刷新地图
    }

    // 清空筛选条件恢复显示
    public void clearHighlight() {
        this.highlighting = false;
        this.selectedIds.clear();
        updateVisible();
        this.mapView.refreshMap(); // 刷新地图
    }

    // 更新可视设备
    public void updateVisible() {
        // With no data, visibleSprites keeps whatever it held before.
        if(CollectionUtils.isEmpty(facilities)) return;

        if(highlighting) {
            List<FacilityBean> filteredSource = new ArrayList<>();
            for(FacilityBean facility: facilities) {
                Boolean selected = selectedIds.get(facility.getId());
                if(selected == null ? false : selected) filteredSource.add(facility);
            }
            collectInView(filteredSource);
        } else {
            collectInView(facilities);
        }
    }

    // 在视野内收集
    private void collectInView(List<FacilityBean> facilities)
    {
        // The list is rebuilt on every call, so drawSprites and onTap always see the latest
        // projection.
        visibleSprites = new ArrayList<>();

        List<RectF> banList = new ArrayList<>();
        for(FacilityBean facility: facilities) {
            Sprite sprite = this.sprites.get(facility.getId());
            // Facilities whose icon was not cached at bind time have no sprite and are skipped.
            if(sprite == null) continue;

            PointF position = GeometryUtils.projectToScreen(
                    sprite.position.x, sprite.position.y,
                    this.viewport.getViewMatrix(),
                    this.mapView.getWidth(), this.mapView.getHeight(),
                    this.viewport.getProjectionMatrix());
            float x = position.x;
            float y = position.y;
            // Strict bounds exclude points exactly on the view edge or projected to exactly (0,
            // 0).
            boolean include = x > 0 && x < this.mapView.getWidth() &&
                           y > 0 && y < this.mapView.getHeight();

            // 去密集处理
            if(include) {
                // Thinning uses the projected anchor point; an earlier facility wins any overlap
                // within the 50-px squares.
                if(!reserveSlot(position.x, position.y, banList)) {
                    visibleSprites.add(sprite);
                }
            }
        }
    }

    /**
     * 占位算法
     * @param x 中心点横坐标
     * @param y 中心点纵坐标
     * @param banList 占位矩形集合
     * @return 是否与已有占位重叠
     */
    static private boolean reserveSlot(float x, float y, List<RectF> banList) {
        // Same 50×50 px rule as the 2D overlay. Returns true on a collision and records the square
        // only when it is free.
        final float side = 25;
        RectF newBan = new RectF(x - side, y - side, x + side, y + side);
        for (RectF t : banList) {
            if (RectF.intersects(t, newBan)) {
                return true;
            }
        }
        banList.add(newBan);
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
        // Shared textures make the same id appear once per sprite of a type. The texture map is
        // cleared afterwards but the sprite map is not.
        for (Sprite sprite : this.sprites.values()) {
            GLES20.glDeleteTextures(1, new int[]{sprite.textureId}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{sprite.vertexArrayId}, 0);
        }
        this.textureByType.clear();
    }

    @Override
    public void start() {
        this.data = null;
        this.facilities = null;
        this.facilityById.clear();

        // These GL deletions need the render thread with its context current, like bindData.
        for (Sprite sprite : this.sprites.values()) {
            GLES20.glDeleteTextures(1, new int[]{sprite.textureId}, 0);
            GLES30.glDeleteVertexArrays(1, new int[]{sprite.vertexArrayId}, 0);
        }

        this.sprites.clear();
        this.textureByType.clear();
        this.highlighting = false;
        if(this.selectedIds != null) this.selectedIds.clear();
        // Clearing in place also empties any list reference taken from an earlier updateVisible.
        if(this.visibleSprites != null) this.visibleSprites.clear();
    }

    @Override
    public boolean onTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) { return false; }

    @Override
    public boolean onTap(float x, float y) {
        // Converts normalised device coordinates to window pixels and flips y so the origin is at
        // the top left. (0, 0) maps to the view centre, and (-1, 1) maps to pixel (0, 0).
        float windowX = (x + 1) * 0.5f * this.mapView.getWidth();
        float windowY = (1 - y) * 0.5f * this.mapView.getHeight();

        // A listener must be set, but the click is delivered through the event handler message
        // below rather than by calling clickListener here.
        if(clickEnabled && clickListener != null) {
            if(visibleSprites == null) return false;
            PointF source = new PointF(windowX, windowY);
            for (int i = 0; i < visibleSprites.size(); ++i) {
                Sprite current = visibleSprites.get(i);
                FacilityBean facility = facilityById.get(current.id);
                boolean triggered = includes(source, current);

                // 触发点击
                if(triggered) {
                    MapEventHandler handler = viewport.getEventHandler();
                    // The facility is looked up by sprite id; facilityById holds every bound
                    // facility, so any sprite resolves to one.
                    Message msg = handler.obtainMessage(MapEventHandler.MSG_FACILITY_CLICK, facility);
                    handler.sendMessage(msg);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean includes(PointF p, Sprite sprite) {
        if(sprite == null) return false;
        PointF position = sprite.position;
        if(position == null) return false;

        // The hit box uses the icon's pixel size and needs the bitmap still cached; without it the
        // sprite is not tappable.
        Bitmap bitmap = LegendPhotoLoader.getCachedBitmap(mapId, sprite.type);
        if(bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            PointF pair = GeometryUtils.projectToScreen(
                    position.x, position.y,
                    this.viewport.getViewMatrix(),
                    this.mapView.getWidth(), this.mapView.getHeight(),
                    this.viewport.getProjectionMatrix());

            // 横向与图片预计居中，纵向从中间点向上展示
            pair.y = pair.y - height / 2;

            float left = pair.x - width / 2;
            float right = pair.x + width / 2;
            float top = pair.y - height / 2;
            float bottom = pair.y + height / 2;
            RectF r = new RectF(left, top, right, bottom);
            return GeometryUtils.isPointInRect(p, r);
        }

        return false;
    }

    @Override
    public void onDragMove(MotionEvent e) {
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float zoom, float rotation) {
    }

    /**
     * Draws the visible icons as StoreLogoOverlay.drawLogos draws logos, each turned to face the
     * camera (yaw, then pitch) at the overlay height and scaled by its distance so that it keeps
     * its size on screen.
     */
    public void drawSprites(float[] mvp, float pitch, float yaw, Camera camera) {
        // Nothing is drawn before updateVisible has run, or when it found no visible sprite.
        if (CollectionUtils.isEmpty(visibleSprites)) return;

        if (viewport.getShaderProgram() == null) return;

        GLES30.glUseProgram(viewport.getShaderProgram().program);
        // This flag stays on for the whole loop and is switched off at the end, so later draws
        // with the same program are untextured.
        GLES30.glUniform1f(viewport.getShaderProgram().isTextureLocation, 1.0f);

        float[] eye = camera.getPosition();
        float[] modelMatrix = new float[16];
        float[] spriteMatrix = new float[16];
        for (int i = 0; i < visibleSprites.size(); i++) {
            Sprite sprite = visibleSprites.get(i);
            // Distance is measured from the camera to the icon's anchor at storeHeight. It is
            // scaled by 0.8 and then used as a uniform scale, so the quad grows with distance.
            float dx = eye[0] - sprite.position.x;
            float dy = eye[1] - MapConfig.storeHeight;
            float dz = eye[2] - sprite.position.y;
            float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.8f;
            android.opengl.Matrix.setIdentityM(modelMatrix, 0);
            android.opengl.Matrix.translateM(modelMatrix, 0, sprite.position.x, MapConfig.storeHeight, sprite.position.y);
            android.opengl.Matrix.rotateM(modelMatrix, 0, yaw, 0, 1, 0);
            android.opengl.Matrix.rotateM(modelMatrix, 0, -pitch, 1, 0, 0);
            android.opengl.Matrix.scaleM(modelMatrix, 0, distance, distance, distance);
            // The order is translate, then yaw about y, then pitch about x, then scale; the
            // combined model matrix is premultiplied by mvp.
            android.opengl.Matrix.multiplyMM(spriteMatrix, 0, mvp, 0, modelMatrix, 0);

            GLES30.glUniformMatrix4fv(viewport.getShaderProgram().mvpMatrixLocation, 1, false, spriteMatrix, 0);
            // Texture unit 1 is used, and the sampler uniform is pointed at unit 1 to match.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, sprite.textureId);
            GLES30.glUniform1i(viewport.getShaderProgram().textureUnitLocation, 1);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, sprite.textureId);

            GLES30.glBindVertexArray(sprite.vertexArrayId);
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
            GLES30.glBindVertexArray(0);
        }

        // Resets texturing so other geometry drawn with this shader program is not textured.
        GLES30.glUniform1f(viewport.getShaderProgram().isTextureLocation, 0.0f);
    }

    /**
     * One drawable icon. Its position is in world x/z, and width and height are in world units
     * derived from the view size at bind time.
     */
    private final class Sprite { // 精灵
        public int id;
        public PointF position;
        public float width;
        public float height;
        public int textureId;
        public int vertexArrayId;
        public int type;
    }

    /**
     * 获取可点击状态
     */
    public boolean getClickEnabled() {
        return this.clickEnabled;
    }

    /**
     * 设置是否可点击
     *
     * @param enabled 是否可点击
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }
}
