/*
 * Draws store shapes on the map canvas and turns taps into store selections. Each draw call first
 * rebuilds visibleStores and schemaStores from the full store list. It keeps only stores that
 * overlap the screen and whose area, scaled by the square of the zoom, is large enough, then
 * paints each list with its own style set (per id, per type, default). Selection is held in two
 * places kept in step: the light flag on each GraphStore and the lightStores list, which
 * highlightStore and clearHighlight change together. setOverlayData must run before anything is
 * painted, because the default styles it loads gate both drawing passes.
 */
package com.draletor.DraleTor.map.sdk.operation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreSet;
import com.draletor.DraleTor.map.sdk.domain.out.POI;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreOverlayData;
import com.draletor.DraleTor.map.sdk.enums.LineType;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.listeners.POIClickListener;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 店铺覆盖物
 */
public final class StoreOverlay extends BaseOverlay {
	private MapMainView mapView;
	private List<GraphStore> stores; // 所有店铺数据
	private List<GraphStore> visibleStores; // 可见的店铺数据
	/**
	 * Stores whose light flag is set; drawStore paints these with the style's color instead of its
	 * fill color.
	 */
	private List<GraphStore> lightStores; // 高亮显示的店铺
	private List<GraphStore> schemaStores; // 可见的形象店数据
	private List<Object> selectedObjects;
	private List<Object> highlightedObjects;

	/**
	 * Style set for schema stores, which are drawn in the second pass; it pairs with styleByType
	 * and styleById below.
	 */
	private StoreGraph highlightStyle; // 高亮样式
	private Map<String, StoreGraph> styleByType;
	private Map<Integer, StoreGraph> styleById;

	/**
	 * Last fallback for normal stores; while this is null the first drawing pass is skipped.
	 */
	private StoreGraph defaultStyle; // 店铺默认样式
	private Map<String, StoreGraph> typeStyles;
	private Map<Integer, StoreGraph> idStyles;

	private PoiNameGraph defaultTextStyle; // 店铺默认文字样式
	private Map<String, PoiNameGraph> textStyleByType;
	private Map<Integer, PoiNameGraph> textStyleById;

	private PoiNameGraph fallbackTextStyle; // 店铺文字样式（暗色）
	private Map<String, PoiNameGraph> textStylesByType;
	private Map<Integer, PoiNameGraph> textStylesById;

	/**
	 * While false, onTap ignores taps and returns false.
	 */
	private boolean selectable; // 是否可点击
	private POIClickListener poiClickListener; // 点击监听

	/* 店铺在当前缩放下的面积阈值（店铺面积×缩放级别的平方），
	 * 不大于此值的店铺不显示，最大缩放级别时除外 */
	private final float areaThreshold = 1500f;

	private final float margin = 30f;

	public StoreOverlay(MapMainView mapView) {
		this.mapView = mapView;
		this.visible = true;
		this.overlayType = OverlayType.Store;
	}

	public final void setOverlayData(GraphStoreOverlayData overlayData) {
		// Null data keeps the stores and styles already loaded.
		if (overlayData == null) {
			return;
		}

		this.stores = overlayData.getGraphStores();
		MapStyle graphInfo = overlayData.getGraphInfo();

		// 形象店使用的样式
		StoreSet highlightStoreStyles = graphInfo.getHighlightStoreStyles();
		this.highlightStyle = highlightStoreStyles.getStore();
		this.styleByType = highlightStoreStyles.getStoresByName();
		this.styleById = highlightStoreStyles.getStoresById();

		// 店铺的默认样式
		StoreSet storeStyles = graphInfo.getStoreStyles();
		this.defaultStyle = storeStyles.getStore();
		this.typeStyles = storeStyles.getStoresByName();
		this.idStyles = storeStyles.getStoresById();
	}

	public final boolean isSelectable() {
		return selectable;
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public final void setPoiClickListener(POIClickListener listener) {
		poiClickListener = listener;
	}

	/**
	 * 根据id选择店铺并高亮绘制
	 * @param id 指定id
	 */
	public final void selectStoreById(int id) {
		// An id of 0 counts as no selection and leaves the current highlight untouched.
		if (id == 0 || CollectionUtils.isEmpty(stores)) {
			return;
		}

		// Clearing first makes this replace the selection rather than add to it. If the id is not
		// found the old highlight is still gone, and the refresh shows that.
		clearHighlight();

		GraphStore graphStore = findStoreById(id); // 根据id查找是否有匹配的店铺
		if (graphStore != null) {
			highlightStore(graphStore);
		}

		mapView.refresh();
	}

	/**
	 * 根据id列表，选择店铺并高亮显示
	 * @param ids 店铺id列表
	 */
	public final void selectStores(List<Integer> ids) {
		if (CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(stores)) {
			return;
		}

		// Same replace rule as selectStoreById; a repeated id adds the same store to lightStores
		// twice, and clearHighlight still resets it.
		clearHighlight();
		for (Integer id : ids) {
			GraphStore graphStore = findStoreById(id);
			if (graphStore != null) {
				highlightStore(graphStore);
			}
		}

		mapView.refresh();
	}

	/**
	 * 清除已经高亮显示的店铺
	 */
	public final void clearSelection() {
		clearHighlight();
		mapView.refresh();
	}

	/**
	 * 获取所有店铺的POI列表
	 * @return POI模型列表
	 */
	public final List<POI> getPois() {
		// Always returns a list: empty when no stores are loaded, otherwise one new POI per store
		// in store order.
		List<POI> poiList = new ArrayList<>();

		if (!CollectionUtils.isEmpty(stores)) {
			for (GraphStore store : stores) {
				POI poi = new POI(store);
				poiList.add(poi);
			}
		}

		return poiList;
	}

	/* 高亮显示指定店铺 */
	private void highlightStore(GraphStore graphStore) {
		// The list is created lazily, because start() sets it to null.
		if (lightStores == null) {
			lightStores = new ArrayList<>();
		}
		graphStore.setLight(true);
		lightStores.add(graphStore);
	}

	/* 根据id查找对应店铺 */
	private GraphStore findStoreById(int id) {
		if (stores == null) {
			return null;
		}

		// Linear scan; if ids repeat, the first matching store wins.
		for (GraphStore store : stores) {
			if (id == store.getId()) {
				return store;
			}
		}

		return null;
	}

	/* 取消所有店铺的高亮 */
	private void clearHighlight() {
		// Each lit store is unflagged before the list is emptied, so no store stays lit without
		// being tracked.
		if (!CollectionUtils.isEmpty(lightStores)) {
			for (GraphStore store : lightStores) {
				store.setLight(false);
			}

			lightStores.clear();
		}
	}

	@Override
	public final void start() {
		// Resets every store's light flag and drops all derived lists and styles while keeping the
		// store list itself; styles must be loaded again through setOverlayData before anything is
		// drawn.
		if (!CollectionUtils.isEmpty(stores)) {
			for (GraphStore store : stores) {
				store.setLight(false);
			}
		}

		visibleStores = null;
		schemaStores = null;
		// clearHighlight runs before lightStores is nulled so the list is still there to walk.
		clearHighlight();
		lightStores = null;
		selectedObjects = null;
		highlightedObjects = null;

		highlightStyle = null;
		styleByType = null;
		styleById = null;

		defaultStyle = null;
		typeStyles = null;
		idStyles = null;

		defaultTextStyle = null;
		textStyleByType = null;
		textStyleById = null;

		fallbackTextStyle = null;
		textStylesByType = null;
		textStylesById = null;
	}

	@Override
	public final void resume() {
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void release() {
		// Only unlights stores; the loaded data and styles stay.
		clearHighlight();
	}

	@Override
	public final boolean onTap(MotionEvent e) {
		if (selectable && (!CollectionUtils.isEmpty(visibleStores) || !CollectionUtils.isEmpty(schemaStores))) {
			// The inverse of the map matrix turns the screen tap into map coordinates, the space
			// the store polygons use.
			float[] pointOnMap = GeometryUtil.invertMapPoint(e.getX(), e.getY(), mapView.getMapMatrix());
			GraphStore graphStore = null;

			// 查找点击位置的店铺，形象店优先
			if (!CollectionUtils.isEmpty(schemaStores)) {
				graphStore = findStoreAt(pointOnMap[0], pointOnMap[1]);
			}

			// 普通店不为空时再次查找，结果覆盖上面的查找结果
			if (!CollectionUtils.isEmpty(visibleStores)) {
				graphStore = findStoreAt(pointOnMap[0], pointOnMap[1]);
			}

			// 如果该位置没有店铺，则清除掉点击操作
			if (graphStore == null) {
				clearSelection();
				return false;
			}

			// On a hit, the tapped store replaces any earlier selection.
			if (graphStore != null) {
				clearHighlight();
				highlightStore(graphStore); // 高亮绘制选择的店铺区域
			}

			mapView.refresh();

			// 响应“店铺被选择”的回调
			if (poiClickListener != null) {
				POI poi = new POI(graphStore);
				poiClickListener.onPOIClick(poi);
				return true;
			}
		}

		return false;
	}

	@Override
	public final boolean onLongPress(MotionEvent e) {
		return false;
	}

	@Override
	public final void onDragMove(MotionEvent e) {
	}

	@Override
	public final void draw(Canvas canvas, Matrix matrix, final float zoom, final float rotation) {
		// 清除所有可见的店铺数据
		visibleStores = null;
		// The visible lists are rebuilt on every frame, so panning and zooming take effect without
		// a separate update call.
		schemaStores = null;
		if (!CollectionUtils.isEmpty(stores)) {
			// 根据矩阵转换及店铺的面积，更新可见店铺的数据
			updateVisibleStores();
		}

		// 绘制所有可见店铺数据
		if (!CollectionUtils.isEmpty(visibleStores) && defaultStyle != null) {
			Paint fillPaint = PaintFactory.createFillPaint();
			Paint strokePaint = PaintFactory.createStrokePaint();

			// Both paints are created once per pass and reused for every store, which is why
			// drawStore resets the path effect each time.
			for (GraphStore store : visibleStores) {
				// 先按店铺id查找样式，再按店铺类型查找样式
				StoreGraph idStyle = null;
				StoreGraph typeStyle = null;
				if (!CollectionUtils.isEmpty(idStyles) && idStyles.containsKey(store.getId())) {
					idStyle = idStyles.get(store.getId());
				}
				if (!CollectionUtils.isEmpty(typeStyles) && typeStyles.containsKey(store.getsType())) {
					typeStyle = typeStyles.get(store.getsType());
				}

				// 查找到对应店铺的样式后，就可以开始根据相应样式绘制店铺了
				StoreGraph style = resolveStyle(idStyle, typeStyle, defaultStyle);
				drawStore(canvas, matrix, store.getPointList(), fillPaint, strokePaint, style, store.isLight());
			}
		}

		// 绘制形象店
		if (!CollectionUtils.isEmpty(schemaStores) && highlightStyle != null) {
			Paint fillPaint = PaintFactory.createFillPaint();
			Paint strokePaint = PaintFactory.createStrokePaint();

			for (GraphStore store : schemaStores) {
				StoreGraph idStyle = null;
				StoreGraph typeStyle = null;

				if (!CollectionUtils.isEmpty(styleById) && styleById.containsKey(store.getId())) {
					idStyle = styleById.get(store.getId());
				}

				if (!CollectionUtils.isEmpty(styleByType) && styleByType.containsKey(store.getsType())) {
					typeStyle = styleByType.get(store.getsType());
				}

				StoreGraph style = resolveStyle(idStyle, typeStyle, highlightStyle);
				drawStore(canvas, matrix, store.getPointList(), fillPaint, strokePaint, style, store.isLight());
			}
		}
	}

	/* 整合店铺的样式 */
	private static StoreGraph resolveStyle(StoreGraph styleById, StoreGraph styleByType, StoreGraph defaultStyle) {
		// Example: an id style that sets only fillColor and a type style that sets strokeColor
		// resolve to that fillColor, that strokeColor and the default for every other value. The
		// chosen object is filled in place, so the map entry keeps those values on later frames.
		StoreGraph style = defaultStyle;

		if (styleById != null) {
			if (styleByType != null) {
				fillMissingStyle(styleById, styleByType);
			}

			fillMissingStyle(styleById, defaultStyle);
			style = styleById;
		} else if (styleByType != null) {
			fillMissingStyle(styleByType, defaultStyle);
			style = styleByType;
		}

		return style;
	}

	/* 用另一个样式补全未设置的样式值 */
	private static void fillMissingStyle(StoreGraph style, StoreGraph fallback) {
		// Integer.MAX_VALUE marks a value as unset, and a null line type counts the same way; only
		// unset values are copied from the fallback.
		if (style.getAlpha() == Integer.MAX_VALUE) {
			style.setAlpha(fallback.getAlpha());
		}

		if (style.getFillColor() == Integer.MAX_VALUE) {
			style.setFillColor(fallback.getFillColor());
		}

		if (style.getColor() == Integer.MAX_VALUE) {
			style.setColor(fallback.getColor());
		}

		if (style.getStrokeColor() == Integer.MAX_VALUE) {
			style.setStrokeColor(fallback.getStrokeColor());
		}

		if (style.getLineType() == null) {
			style.setLineType(fallback.getLineType());
		}

		if (style.getLineWidth() == Integer.MAX_VALUE) {
			style.setLineWidth(fallback.getLineWidth());
		}
	}

	/* 根据指定样式绘制店铺 */
	private static void drawStore(Canvas canvas, Matrix matrix, List<PointF> points, Paint fillPaint,
								  Paint strokePaint, StoreGraph style, boolean isLight) {
		// 如果没有设置样式，则使用默认样式
		if (style == null) {
			style = new StoreGraph();
		}

		// Lit stores use the style's color, others its fillColor.
		if (isLight) {
			fillPaint.setColor(style.getColor());
		} else {
			fillPaint.setColor(style.getFillColor());
		}

		// 设置透明度
		fillPaint.setAlpha(style.getAlpha());

		// 如果接下来不绘制线，则只绘制填充部分
		if (style.getLineType() == LineType.None) {
			// A null stroke paint draws the fill only.
			CanvasDrawer.drawOutlinedPolygon(canvas, matrix, fillPaint, null, points);
			return;
		}

		strokePaint.setColor(style.getStrokeColor());
		strokePaint.setStrokeWidth(style.getLineWidth());

		// 虚线：线段长20，间隔5，相位1
		if (style.getLineType() == LineType.DashLine) {
			strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
		} else {
			// The stroke paint is shared by all stores in a pass, so without this reset a dashed
			// store would leave later solid ones dashed.
			strokePaint.setPathEffect(null);
		}

		// 绘制区域
		CanvasDrawer.drawOutlinedPolygon(canvas, matrix, fillPaint, strokePaint, points);
	}

	/**
	 * 更新可见店铺的列表
	 */
	public final void updateVisibleStores() {
		if (mapView == null || CollectionUtils.isEmpty(stores)) {
			return;
		}

		Matrix matrix = new Matrix();
		// The inverse maps screen pixels to map coordinates, so the screen rectangle is expressed
		// in the same units as store bounds.
		mapView.getMapMatrix().invert(matrix); // 根据变换矩阵，得到一个逆矩阵

		// 计算屏幕四边在地图坐标中的范围
		float[] bounds = GeometryUtil.getMappedRectBounds(0, mapView.getWidth(),
				0, mapView.getHeight(), matrix);

		visibleStores = new ArrayList<>();
		schemaStores = new ArrayList<>();

		// 在当前缩放级别，比较区域面积
		float zoomSquared = mapView.getZoom() * mapView.getZoom();

		for (GraphStore store : stores) {

			/* 根据当前的缩放级别得到的面积，如果此面积不大于areaThreshold的值，那么我们不会绘制它
			 * 如果当前已经是最大缩放级别，则显示所有店铺 */
			if (mapView.getZoom() != mapView.getMaxZoom() && !(store.getArea() * zoomSquared > areaThreshold)) {
				continue;
			}

			// Bounding-box overlap test: a store is dropped only when it lies wholly beyond one
			// screen edge, so partial overlap keeps it.
			boolean inView = store != null
					&& !(store.getRight() < bounds[0]) /* bounds0:left */
					&& !(store.getLeft() > bounds[1]) /* bounds1:right */
					&& !(store.getBottom() < bounds[2]) /* bounds2:top */
					&& !(store.getTop() > bounds[3]); /* bounds3:bottom */

			if (inView) {
				if (!store.isSchema()) {
					visibleStores.add(store); // 不是形象店，为可见区域店铺
				} else {
					schemaStores.add(store); // 是形象店

					// 在子区域中查找面积大于首个子区域80%的最小子区域，若其面积超过阈值则不显示该形象店
					if (!CollectionUtils.isEmpty(store.getStoreList())) {
						// The search starts with the first sub-region's area as the upper limit.
						// Example: sub-areas 100, 90, 85 and 50 give a lower limit of 80; 90 and
						// then 85 are each above 80 and below the current candidate, 50 is not, so
						// the candidate ends at 85.
						GraphStore secondarySchemaStore = new GraphStore(); // 要找的次级区域
						float firstSubArea = store.getStoreList().get(0).getArea(); // 首个子区域的面积
						secondarySchemaStore.setArea(firstSubArea);

						for (int i = 1; i < store.getStoreList().size(); i++) {
							if (store.getStoreList().get(i).getArea() > firstSubArea * 0.8
									&& store.getStoreList().get(i).getArea() < secondarySchemaStore.getArea()) {
								secondarySchemaStore = store.getStoreList().get(i);
							}
						}

						// Once that sub-region alone would pass the area threshold, the schema
						// store is removed from this frame's list. With a single sub-region, the
						// first sub-region's area is used.
						if (secondarySchemaStore.getArea() * zoomSquared > this.areaThreshold) {
							schemaStores.remove(store);
						}
					}
				}
			}
		}

		// Hands the lit, schema and normal lists to the map view so store text can be laid out for
		// the same frame.
		mapView.setStoreTextOverlayData(lightStores, schemaStores, visibleStores);
	}

	/* 根据地图坐标查找该位置已经绘制的图形对应的店铺 */
	private GraphStore findStoreAt(float x, float y) {
		// Schema stores are checked first: if any contains the point, the smallest of them is
		// returned and normal stores are not examined. Otherwise the smallest containing normal
		// store is returned, or null if none contains the point. Choosing the smallest area picks
		// the innermost of nested shapes.
		PointF point = new PointF(x, y);
		List<GraphStore> stores = new ArrayList<>();

		synchronized (schemaStores) {
			for (GraphStore store : schemaStores) {
				if (GeometryUtil.isPointInPolygon(point, store.getPointList())) {
					stores.add(store);
				}
			}

			if (!CollectionUtils.isEmpty(stores)) {
				GraphStore graphStore = stores.get(0);

				// 选择面积最小的形象店
				for (GraphStore store : stores) {
					if (store.getArea() < graphStore.getArea()) {
						graphStore = store;
					}
				}

				return graphStore;
			}
		}

		synchronized (visibleStores) {
			for (GraphStore store : visibleStores) {
				if (GeometryUtil.isPointInPolygon(point, store.getPointList())) {
					stores.add(store);
				}
			}

			if (CollectionUtils.isEmpty(stores)) {
				return null;
			}

			GraphStore graphStore = stores.get(0);
			for (GraphStore store : stores) {
				if (store.getArea() < graphStore.getArea()) {
					graphStore = store;
				}
			}

			return graphStore;
		}
	}
}
