/*
 * Lays out and draws store name labels for the store lists passed in through setStores.
 * buildLabels turns those lists into two label lists: lightLabels for schema stores and darkLabels
 * for normal stores. It places labels in priority order and drops any whose screen box would
 * overlap one already placed. draw only paints the prepared labels, so setOverlayData and
 * setStores must come before buildLabels, and buildLabels before draw, for new text to appear.
 * Light labels use the style set from getSecondaryPoiNames, dark labels the set from getPoiNames.
 */
package com.draletor.DraleTor.map.sdk.operation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreIndex;
import com.draletor.DraleTor.map.sdk.domain.overlayData.GraphStoreOverlayData;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺文本覆盖物
 */
public final class StoreTextOverlay extends BaseOverlay {
	// 文字占用区域的外边距
	private static final int OFFSET = 8;
	private MapMainView mapView;
	private List<GraphStore> visibleStores;
	private List<GraphStore> selectedStores;
	private List<GraphStore> schemaStores;
	/**
	 * Labels for normal stores, drawn with the dark style set.
	 */
	private List<TextLabel> darkLabels;
	/**
	 * Labels for schema stores, drawn with the light style set.
	 */
	private List<TextLabel> lightLabels;

	// 店铺文字样式
	private PoiNameGraph defaultStyle;
	private Map<String, PoiNameGraph> typeStyles;
	private Map<Integer, PoiNameGraph> idStyles;

	/**
	 * Also used for light labels whenever the light default style is incomplete.
	 */
	private PoiNameGraph fallbackStyle; // 店铺文字样式（暗色）
	private Map<String, PoiNameGraph> typeStylesDark;
	private Map<Integer, PoiNameGraph> idStylesDark;

	public StoreTextOverlay(MapMainView mapView) {
		this.mapView = mapView;
		this.visible = true;
		this.overlayType = OverlayType.StoreText;
	}

	public final void setOverlayData(GraphStoreOverlayData overlayData) {
		if (overlayData == null) {
			return;
		}

		// Null data keeps the current styles; store lists arrive only through setStores.
		MapStyle graphInfo = overlayData.getGraphInfo();

		StoreIndex poiNames = graphInfo.getSecondaryPoiNames();
		this.defaultStyle = poiNames.getDefaultStyle();
		this.typeStyles = poiNames.getTypeStyles();
		this.idStyles = poiNames.getIdStyles();

		StoreIndex darkPoiNames = graphInfo.getPoiNames();
		this.fallbackStyle = darkPoiNames.getDefaultStyle();
		this.typeStylesDark = darkPoiNames.getTypeStyles();
		this.idStylesDark = darkPoiNames.getIdStyles();
	}

	public final void setStores(List<GraphStore> selectedStores,
						  List<GraphStore> schemaStores, List<GraphStore> visibleStores) {
		// The lists are kept as given, and labels reflect them only after the next buildLabels
		// call.
		this.selectedStores = selectedStores;
		this.schemaStores = schemaStores;
		this.visibleStores = visibleStores;
	}

	@Override
	public final void start() {
		this.selectedStores = null;
		this.visibleStores = null;
		this.lightLabels = null;
		this.darkLabels = null;

		this.defaultStyle = null;
		this.typeStyles = null;
		this.idStyles = null;

		this.fallbackStyle = null;
		this.typeStylesDark = null;
		this.idStylesDark = null;
	}

	@Override
	public final void resume() {
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void release() {
	}

	@Override
	public final boolean onTap(MotionEvent e) {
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
		// 绘制高亮文字
		if (!CollectionUtils.isEmpty(lightLabels) && defaultStyle != null) {
			Paint textPaint = PaintFactory.createFillPaint();

			for (int i = 0; lightLabels != null && i < lightLabels.size(); i++) {
				TextLabel label = lightLabels.get(i);
				String text = label.getText();
				PointF center = label.getCenter();

				if (CollectionUtils.isEmpty(text) || center == null) {
					continue;
				}

				// 获得高亮文本的样式
				PoiNameGraph style = null;
				if (!CollectionUtils.isEmpty(idStyles)) {
					style = idStyles.get(label.getId());
				}

				if (style == null && !CollectionUtils.isEmpty(typeStyles)) {
					style = typeStyles.get(label.getType());
				}

				// Lookup order is id, then type, then default. Integer.MAX_VALUE in the default's
				// color, stroke color or text size marks it as incomplete and switches to
				// fallbackStyle.
				if (style == null) {
					style = defaultStyle;

					// 默认样式不完整时改用暗色样式
					if (style.getColor() == Integer.MAX_VALUE
							|| style.getStrokeColor() == Integer.MAX_VALUE
							|| style.getTextSize() == Integer.MAX_VALUE) {
						style = fallbackStyle;
					}
				}

				textPaint.setTextSize(style.getTextSize());

				// Highlighted labels, those of selected stores, are painted in the style's stroke
				// color; others use its color.
				if (label.isHighlighted()) {
					textPaint.setColor(style.getStrokeColor());
				} else {
					textPaint.setColor(style.getColor());
				}

				// Label centers are in map coordinates; this frame's matrix moves them to screen
				// pixels.
				float[] drawPoint = GeometryUtil.mapPoint(center.x, center.y, matrix);
				float textWidth = textPaint.measureText(text); // 获得要显示文本的长度
				int textHeight = (int) style.getTextSize();
				// x is shifted left by half the measured width to center the text, and y gets half
				// the text size as a baseline offset. Example: textSize 25 gives textHeight 25 and
				// an integer half of 12.
				canvas.drawText(text, drawPoint[0] - textWidth / 2f,
						drawPoint[1] + textHeight / 2, textPaint);
			}
		}

		// 绘制淡化的文字
		if (!CollectionUtils.isEmpty(darkLabels) && fallbackStyle != null) {
			Paint textPaint = PaintFactory.createFillPaint();

			for (int i = 0; darkLabels != null && i < darkLabels.size(); i++) {
				TextLabel label = darkLabels.get(i);
				String text = label.getText();
				PointF center = label.getCenter();

				if (CollectionUtils.isEmpty(text) || center == null) {
					continue;
				}

				PoiNameGraph style = null;
				if (!CollectionUtils.isEmpty(idStylesDark)) {
					style = idStylesDark.get(label.getId());
				}
				if (style == null && !CollectionUtils.isEmpty(typeStylesDark)) {
					style = typeStylesDark.get(label.getType());
				}
				// Dark labels fall straight back to fallbackStyle, with no completeness check.
				if (style == null) {
					style = fallbackStyle;
				}

				textPaint.setTextSize(style.getTextSize());
				if (label.isHighlighted()) {
					textPaint.setColor(style.getStrokeColor());
				} else {
					textPaint.setColor(style.getColor());
				}

				float[] drawPoint = GeometryUtil.mapPoint(center.x, center.y, matrix);
				float textWidth = textPaint.measureText(text);
				int textHeight = (int) style.getTextSize();
				canvas.drawText(text, drawPoint[0] - textWidth / 2f, drawPoint[1]
						+ textHeight / 2, textPaint);
			}
		}
	}

	/**
	 * 构建显示的文本列表
	 * 更新相应颜色的文字，和重新排列文字的位置
	 */
	public final void buildLabels() {
		// 如果没有店铺列表，则不处理直接操作
		if ((CollectionUtils.isEmpty(visibleStores)
				&& CollectionUtils.isEmpty(selectedStores)
				&& CollectionUtils.isEmpty(schemaStores))
				|| fallbackStyle == null) {
			// Nothing to label: the labels of the last frame go too.
			darkLabels = null;
			lightLabels = null;
			return;
		}

		// Fresh lists on each call. glyphs collects the screen boxes of placed labels across all
		// four passes, so later labels cannot cover earlier ones.
		darkLabels = new ArrayList<>();
		lightLabels = new ArrayList<>();
		List<RectF> glyphs = new ArrayList<>();
		// Ids of selected stores already labeled, so the unselected passes skip them.
		Map<Integer, GraphStore> stores = new HashMap<>();

		// 高亮显示范围中的文字
		if (!CollectionUtils.isEmpty(selectedStores)) {
			// Pass order sets priority: selected schema stores, selected normal stores, then the
			// remaining schema and normal stores. When boxes collide, the earlier label keeps its
			// place.
			for (GraphStore store : selectedStores) {
				if (store == null || !schemaStores.contains(store)) {
					continue;
				}

				stores.put(store.getId(), store);

				TextLabel label = new TextLabel();
				label.setId(store.getId());
				label.setHighlighted(true);
				label.setCenter(store.getCenterPoint());
				label.setText(store.getLabel());
				label.setType(store.getsType());

				placeLabel(lightLabels, label, glyphs, true);
			}
		}

		// 淡化显示范围中的文字
		if (!CollectionUtils.isEmpty(selectedStores)) {
			for (GraphStore s : selectedStores) {
				if (s == null || !visibleStores.contains(s)) {
					continue;
				}

				stores.put(s.getId(), s);

				TextLabel label = new TextLabel();
				label.setId(s.getId());
				// Selected normal stores go to darkLabels but stay highlighted, so draw paints
				// them in the dark style's stroke color.
				label.setHighlighted(true);
				label.setCenter(s.getCenterPoint());
				label.setText(s.getLabel());
				label.setType(s.getsType());

				placeLabel(darkLabels, label, glyphs, false);
			}
		}

		// 高亮显示地图中已经选择的文字
		if (!CollectionUtils.isEmpty(schemaStores)) {
			for (GraphStore s : schemaStores) {
				// Skipping ids already in the map keeps a selected store from getting a second,
				// unhighlighted label.
				if (s == null || stores.get(s.getId()) != null) {
					continue;
				}

				TextLabel label = new TextLabel();
				label.setId(s.getId());
				label.setHighlighted(false);
				label.setCenter(s.getCenterPoint());
				label.setText(s.getLabel());
				label.setType(s.getsType());

				placeLabel(lightLabels, label, glyphs, true);
			}
		}

		// 淡化显示地图中的文字
		if (!CollectionUtils.isEmpty(visibleStores)) {
			for (GraphStore s : visibleStores) {
				if (s == null || stores.get(s.getId()) != null) {
					continue;
				}

				TextLabel label = new TextLabel();
				label.setId(s.getId());
				label.setHighlighted(false);
				label.setCenter(s.getCenterPoint());
				label.setType(s.getsType());
				label.setText(s.getLabel());

				placeLabel(darkLabels, label, glyphs, false);
			}
		}
	}

	/**
	 * 按照样式计算文字区域，未与已有文字重叠时加入列表
	 * @param labels 需要插入的列表
	 * @param label 需要插入的文字
	 * @param glyphs 已占用的文字区域
	 * @param highlighted 是否高亮显示
	 */
	private void placeLabel(List<TextLabel> labels, TextLabel label,
							List<RectF> glyphs, boolean highlighted) {
		String text = label.getText();
		PointF center = label.getCenter();

		// 没有文字或中心点，直接返回
		if (CollectionUtils.isEmpty(text) || center == null) {
			return;
		}

		// The style lookup mirrors draw, so the measured width matches the text size that will be
		// drawn.
		Paint textPaint = PaintFactory.createFillPaint();
		PoiNameGraph style = null;

		if (!highlighted) {
			// 淡化显示店铺，使用暗色样式(fallback)
			style = idStylesDark.get(label.getId());
			if (style == null) {
				style = typeStylesDark.get(label.getType());
			}
			if (style == null) {
				style = fallbackStyle;
			}
		} else {
			style = idStyles.get(label.getId());
			if (style == null) {
				style = typeStyles.get(label.getType());
			}
			if (style == null) {
				style = defaultStyle;

				// 默认样式不完整时改用暗色样式, as draw() does
				if (style == null || style.getColor() == Integer.MAX_VALUE
						|| style.getStrokeColor() == Integer.MAX_VALUE
						|| style.getTextSize() == Integer.MAX_VALUE) {
					style = fallbackStyle;
				}
			}
		}

		textPaint.setTextSize(style.getTextSize());

		// 获得文本在屏幕上的锚点
		float[] anchorPoint = GeometryUtil.mapPoint(center.x, center.y,
				mapView.getMapMatrix());

		float textWidth = textPaint.measureText(text);
		// Example: anchor (100, 200), width 40 and textSize 20 give a half height of 10; with
		// OFFSET 8 the box spans 72 to 128 across and 182 to 218 down.
		int halfTextHeight = (int) (style.getTextSize() / 2f);

		// 文字居中显示
		RectF drawBounds = new RectF(anchorPoint[0] - textWidth / 2f - OFFSET,
				anchorPoint[1] - halfTextHeight - OFFSET,
				anchorPoint[0] + textWidth / 2f + OFFSET,
				anchorPoint[1] + halfTextHeight + OFFSET);

		// 判断该区域在地图上有没有占用
		boolean alreadyUsed = false;
		// RectF.intersects requires a real overlap, so two boxes that only share an edge are both
		// kept.
		for (RectF rect : glyphs) {
			if (RectF.intersects(rect, drawBounds)) {
				alreadyUsed = true;
				break;
			}
		}

		// 该区域没有被占用，则可以将地图标注在当前区域
		if (!alreadyUsed) {
			// A colliding label is dropped for this build, not moved.
			glyphs.add(drawBounds);
			labels.add(label);
		}
	}

	/* 文字标签类 */
	private final class TextLabel {
		/**
		 * highlighted chooses the stroke color over the color when drawn; id and type are the keys
		 * for the per-id and per-type style lookups.
		 */
		private boolean highlighted;
		private int id;
		private String text; // 标签的文字
		private String type; // 标签的类型
		private PointF center; // 标签显示的中心点

		public boolean isHighlighted() {
			return highlighted;
		}

		public void setHighlighted(boolean highlighted) {
			this.highlighted = highlighted;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public PointF getCenter() {
			return center;
		}

		public void setCenter(PointF center) {
			this.center = center;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
