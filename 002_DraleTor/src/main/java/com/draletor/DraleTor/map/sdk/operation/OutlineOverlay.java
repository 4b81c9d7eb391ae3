/*
 * Keeps store shapes sorted into five kinds (outline, blank, public, river and path areas) and
 * draws each kind as polygons with its own style. setData appends shapes by their kind code. When
 * a MapStyle is present, it also takes the five styles from its default outline and fills their
 * unset fields from that outline. draw paints outlines first, then blank, public, path and river
 * areas, with later kinds on top; blank and public areas are reselected on every frame by viewport
 * and on-screen size. onTap consumes a tap only when it falls outside every stored shape, and
 * start drops all shapes and styles so new data replaces the old instead of adding to it.
 */
package com.draletor.DraleTor.map.sdk.operation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.domain.MapStyle;
import com.draletor.DraleTor.map.sdk.domain.ShapeData;
import com.draletor.DraleTor.map.sdk.domain.graph.BlankAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.DefaultOutlineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.OutlineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.OutlinedGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.PathAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.PublicAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.RiverAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.overlayData.StoreOverlayData;
import com.draletor.DraleTor.map.sdk.enums.GraphConfig;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.util.GeometryUtil;
import com.draletor.DraleTor.map.sdk.util.PaintFactory;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责绘制店铺轮廓.
 */
public final class OutlineOverlay extends BaseOverlay {

    /**
     * Null until setData meets a shape of kind 1. Drawn in full every frame, without viewport or
     * size filtering.
     */
    private List<ShapeData> outlineAreas;

    /**
     * 可见的公共区域
     */
    private List<ShapeData> visiblePublicAreas;
    /**
     * 可见的空白区域
     */
    private List<ShapeData> visibleBlankAreas;
    /**
     * 空白区域
     */
    private List<ShapeData> blankAreas;
    /**
     * 公共区域
     */
    private List<ShapeData> publicAreas;
    /**
     * 水域
     */
    private List<ShapeData> riverAreas;
    /**
     * 道路
     */
    private List<ShapeData> pathAreas;
    /**
     * Styles for the five kinds, set only by setData when a MapStyle is present. draw skips any
     * kind whose style is null.
     */
    private OutlineGraph outlineGraph;
    private BlankAreaGraph blankGraph;
    private PublicAreaGraph publicGraph;
    private RiverAreaGraph riverGraph;
    private PathAreaGraph pathGraph;
    /**
     * A blank or public area is only shown when
     * getArea() * zoom * zoom > minAreaScale.
     */
    private final float minAreaScale = 1000F;

    /**
     * The Map view.
     */
    private MapMainView mapView;

    /**
     * Instantiates a new Outline overlay.
     *
     * @param mapView the map view
     */
    public OutlineOverlay(MapMainView mapView) {
        // Shape lists and styles stay null until setData runs, so draw draws nothing and onTap
        // returns true before then.
        this.mapView = mapView;
        visible = true;
        overlayType = OverlayType.Outline;
    }

    /**
     * 默认轮廓样式（外轮廓样式，空白区域样式，公共区域样式，水域样式，道路样式）
     */
    private DefaultOutlineGraph outlineInfo;
    /**
     * Sets data.
     *
     * @param sources the sources
     */
    public final void setData(StoreOverlayData sources) {
        if (sources == null) {
            return;
        }

        // setData appends to the existing lists; call start first to replace the data instead of
        // adding to it.
        List<ShapeData> stores = sources.getStores();
        if (!CollectionUtils.isEmpty(stores)) {
            for (ShapeData storeShapeData : stores) {
                GraphConfig type;
                // Kind codes 1 to 5 select the list. Any other code yields null, and the shape is
                // dropped.
                switch (storeShapeData.getKind()) {
                    case 1:
                        type = GraphConfig.OutLine;
                        break;
                    case 2:
                        type = GraphConfig.BlankArea;
                        break;
                    case 3:
                        type = GraphConfig.PublicArea;
                        break;
                    case 4:
                        type = GraphConfig.RiverArea;
                        break;
                    case 5:
                        type = GraphConfig.PathArea;
                        break;
                    default:
                        type = null;
                        break;
                }
                if (type == null) {
                    continue;
                }

                // Each list is created on first use, so a kind with no shapes keeps a null list
                // and is skipped by draw and onTap.
                switch (type) {
                    case OutLine:
                        if (outlineAreas == null) {
                            outlineAreas = new ArrayList<>();
                        }

                        outlineAreas.add(storeShapeData);
                        break;
                    case BlankArea:
                        if (blankAreas == null) {
                            blankAreas = new ArrayList<>();
                        }

                        blankAreas.add(storeShapeData);
                        break;
                    case PublicArea:
                        if (publicAreas == null) {
                            publicAreas = new ArrayList<>();
                        }

                        publicAreas.add(storeShapeData);
                        break;
                    case RiverArea:
                        if (riverAreas == null) {
                            riverAreas = new ArrayList<>();
                        }
                        riverAreas.add(storeShapeData);
                        break;
                    case PathArea:
                        if (pathAreas == null) {
                            pathAreas = new ArrayList<>();
                        }
                        pathAreas.add(storeShapeData);
                        break;
                    default:
                        // do nothing with other type enums.
                        break;
                }
            }
        }

        MapStyle mapStyle = sources.getStoreInfo();
        if (mapStyle != null) {
            // Each call with a MapStyle replaces all five styles instead of merging them with
            // earlier ones. mergeStyle edits the returned style objects in place, filling their
            // unset fields from outlineInfo.
            outlineInfo = mapStyle.getDefaultOutline();
            outlineGraph = outlineInfo.getOutline();
            mergeStyle(outlineGraph, outlineInfo);

            blankGraph = outlineInfo.getBlankArea();
            mergeStyle(blankGraph, outlineInfo);

            publicGraph = outlineInfo.getPublicArea();
            mergeStyle(publicGraph, outlineInfo);

            riverGraph = outlineInfo.getRiverArea();
            mergeStyle(riverGraph, outlineInfo);

            pathGraph = outlineInfo.getPathArea();
            mergeStyle(pathGraph, outlineInfo);
        }
    }

    @Override
    public final void start() {
        // Nulling the lists is what lets the next setData start fresh, since setData only appends.
        // outlineInfo is not cleared, but only setData reads it, and only after reassigning it.
        outlineAreas = null;
        blankAreas = null;
        publicAreas = null;
        visibleBlankAreas = null;
        visiblePublicAreas = null;
        pathAreas = null;
        riverAreas = null;
        outlineGraph = null;
        blankGraph = null;
        pathGraph = null;
        publicGraph = null;
        riverGraph = null;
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
        // The tap is mapped back through the inverse map matrix so it can be compared with shape
        // points, which are in map coordinates.
        float[] tempSource = { e.getX(), e.getY() };
        float[] dst = GeometryUtil.invertMapPoint(tempSource[0],
            tempSource[1], mapView.getMapMatrix());

        // Any containing polygon ends the search with false. The kinds are checked in a fixed
        // order, but any hit gives the same result.
        for (int i = 0; !CollectionUtils.isEmpty(outlineAreas) && i < outlineAreas.size(); i++) {
            if (GeometryUtil.isPointInPolygon(new PointF(dst[0], dst[1]), outlineAreas.get(i).getPoints())) {
                return false;
            }
        }

        // All blank and public areas are tested, including ones that draw currently hides as too
        // small or off screen.
        for (int i = 0; !CollectionUtils.isEmpty(blankAreas) && i < blankAreas.size(); i++) {
            if (GeometryUtil.isPointInPolygon(new PointF(dst[0], dst[1]), blankAreas.get(i).getPoints())) {
                return false;
            }
        }

        for (int i = 0; !CollectionUtils.isEmpty(publicAreas) && i < publicAreas.size(); i++) {
            if (GeometryUtil.isPointInPolygon(new PointF(dst[0], dst[1]), publicAreas.get(i).getPoints())) {
                return false;
            }
        }

        for (int i = 0; !CollectionUtils.isEmpty(riverAreas) && i < riverAreas.size(); i++) {
            if (GeometryUtil.isPointInPolygon(new PointF(dst[0], dst[1]), riverAreas.get(i).getPoints())) {
                return false;
            }
        }

        for (int i = 0; !CollectionUtils.isEmpty(pathAreas) && i < pathAreas.size(); i++) {
            if (GeometryUtil.isPointInPolygon(new PointF(dst[0], dst[1]), pathAreas.get(i).getPoints())) {
                return false;
            }
        }

        // Reached only when no polygon contains the point, including when every list is null or
        // empty. Returning true marks the tap as consumed by this overlay.
        return true;
    }

    @Override
    public final boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public final void onDragMove(MotionEvent e) {

    }

    @Override
    public final void draw(Canvas canvas, Matrix measureMatrix, float scale, float rotate) {
        if (!CollectionUtils.isEmpty(outlineAreas) && outlineGraph != null) {
            List<Paint> p = PaintFactory.createPaints(outlineGraph);
            // drawOutlinedPolygon takes the first and second paints. Any other count returns from
            // draw, so neither this kind nor any later kind is drawn for this frame.
            if (CollectionUtils.isEmpty(p) || p.size() != 2) {
                return;
            }

            Paint p1 = p.get(0);
            Paint p2 = p.get(1);
            for (ShapeData outline : outlineAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, measureMatrix,
                    p1, p2, outline.getPoints());
            }
        }

        // The visible subset is rebuilt before each draw because zoom and viewport can change
        // between frames.
        if (!CollectionUtils.isEmpty(blankAreas) && blankGraph != null) {
            updateVisibleBlankAreas();
            List<Paint> p = PaintFactory.createPaints(blankGraph);
            if (CollectionUtils.isEmpty(p) || p.size() != 2) {
                return;
            }

            Paint p1 = p.get(0);
            Paint p2 = p.get(1);
            for (ShapeData blank : visibleBlankAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, measureMatrix,
                    p1, p2, blank.getPoints());
            }
        }

        if (!CollectionUtils.isEmpty(publicAreas) && publicGraph != null) {
            updateVisiblePublicAreas();
            List<Paint> p = PaintFactory.createPaints(publicGraph);
            if (CollectionUtils.isEmpty(p) || p.size() != 2) {
                return;
            }

            Paint p1 = p.get(0);
            Paint p2 = p.get(1);
            for (ShapeData publica : visiblePublicAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, measureMatrix,
                    p1, p2, publica.getPoints());
            }
        }

        // Path and river areas, like outlines, are drawn without filtering. River areas come last
        // and so paint over paths.
        if (!CollectionUtils.isEmpty(pathAreas) && pathGraph != null) {
            List<Paint> p = PaintFactory.createPaints(pathGraph);
            if (CollectionUtils.isEmpty(p) || p.size() != 2) {
                return;
            }

            Paint p1 = p.get(0);
            Paint p2 = p.get(1);
            for (ShapeData shapeData : pathAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, measureMatrix,
                    p1, p2, shapeData.getPoints());
            }
        }

        if (!CollectionUtils.isEmpty(riverAreas) && riverGraph != null) {
            List<Paint> p = PaintFactory.createPaints(riverGraph);
            if (CollectionUtils.isEmpty(p) || p.size() != 2) {
                return;
            }

            Paint p1 = p.get(0);
            Paint p2 = p.get(1);
            for (ShapeData shapeData : riverAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, measureMatrix,
                    p1, p2, shapeData.getPoints());
            }
        }
    }

    private void updateVisibleBlankAreas() {
        if (mapView != null && blankAreas != null) {
            visibleBlankAreas = new ArrayList<>();
            // Inverting the map matrix gives the screen rectangle in map coordinates, the same
            // space as each ShapeData's bounds.
            Matrix m = new Matrix();
            mapView.getMapMatrix().invert(m);

            float[] area = GeometryUtil.getMappedRectBounds(0,
                mapView.getWidth(), 0, mapView.getHeight(), m);
            // Shape area is in map units, and multiplying by zoom squared scales it with how large
            // the shape appears on screen.
            float zoomSquared = mapView.getZoom() * mapView.getZoom();

            for (int i = 0; i < blankAreas.size(); i++) {
                ShapeData blank = blankAreas.get(i);
                // Shown only when getArea() * zoom² > 1000. For example, getArea() 250 at
                // zoom 2 gives exactly 1000 and stays hidden; at zoom 2.1 it gives 1102.5 and is
                // shown.
                if (blank.getArea() * zoomSquared > minAreaScale
                    && OutlineOverlay.isInView(blank, area)) {
                    visibleBlankAreas.add(blank);
                }
            }
        }
    }

    private void updateVisiblePublicAreas() {
        if (mapView != null && publicAreas != null) {
            visiblePublicAreas = new ArrayList<>();
            Matrix m = new Matrix();
            mapView.getMapMatrix().invert(m);

            float[] area = GeometryUtil.getMappedRectBounds(0, mapView.getWidth(), 0, mapView.getHeight(), m);
            float zoomSquared = mapView.getZoom() * mapView.getZoom();

            for (int i = 0; i < publicAreas.size(); i++) {
                ShapeData publica = publicAreas.get(i);
                // Same selection as for blank areas, with the same threshold and the same viewport
                // test.
                if (publica.getArea() * zoomSquared > minAreaScale && isInView(publica, area)) {
                    visiblePublicAreas.add(publica);
                }
            }
        }
    }

    /**
     * is it contained in the current viewport?
     * @param shapeData the geom shape.
     * @param area the viewport area.
     * @return true or false.
     */
    private static boolean isInView(ShapeData shapeData, float[] area) {
        // A null shape, or a bounds array with fewer than four values, counts as out of view.
        if (shapeData == null || area.length < 4) {
            return false;
        }
        
        // This is a bounding-box test, so a partly visible shape counts, and the bounds are
        // inclusive. With area[0] to area[1] spanning 0 to 100, a shape whose left is 100 is kept,
        // while one whose left is 100.5 is rejected.
        boolean inView = false;
        // Compares getRight, getLeft, getBottom and getTop against area[0] to area[3]; any
        // one falling outside rejects the shape.
        if (!(shapeData.getRight() < area[0]
            || shapeData.getLeft() > area[1]
            || shapeData.getBottom() < area[2]
            || shapeData.getTop() > area[3])) {
            inView = true;
        }

        return inView;
    }

    /**
     * Integer.MAX_VALUE, or null for the line type, marks a field as unset in the style.
     * Unset fields inherit from the defaults, the default outline.
     */
    private static void mergeStyle(OutlinedGraph style, OutlinedGraph defaults) {
        // Edits style in place and returns nothing. A style whose alpha is Integer.MAX_VALUE takes
        // the default's alpha, while an explicit alpha, even 0, is kept.
        if (style.getAlpha() == Integer.MAX_VALUE) {
            style.setAlpha(defaults.getAlpha());
        }
        
        if (style.getMinZoom() == Integer.MAX_VALUE) {
            style.setMinZoom(defaults.getMinZoom());
        }
        
        if (style.getMaxZoom() == Integer.MAX_VALUE) {
            style.setMaxZoom(defaults.getMaxZoom());
        }
        
        // lineType marks itself unset with null instead of Integer.MAX_VALUE.
        if (style.getLineType() == null) {
            style.setLineType(defaults.getLineType());
        }

        if (style.getLineWidth() == Integer.MAX_VALUE) {
            style.setLineWidth(defaults.getLineWidth());
        }
    }

}
