/*
 * Draws map area polygons on a 2D Canvas in five groups: outlines, blank, public, path and river
 * areas. setData sorts the nodes of an OverlayLayer into one list per kind, using the GraphConfig
 * resolved from each node's kind. It takes each group's style from the layer's frame, filling
 * unset style values from the frame itself. draw paints the groups in that fixed order; blank and
 * public areas are first filtered to those on screen and large enough. onTap maps the touch into
 * map coordinates and returns false when the point lies in any polygon. start clears all lists and
 * styles, and setData only appends.
 */
package com.draletor.DraleTor.map.sdk.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.overlay.BaseOverlay;
import com.draletor.DraleTor.map.sdk.util.CanvasDrawer;
import com.draletor.DraleTor.map.sdk.common.CollectionUtils;
import com.draletor.DraleTor.map.sdk.common.GeometryUtils;
import com.draletor.DraleTor.map.sdk.common.GraphConfigResolver;
import com.draletor.DraleTor.map.sdk.common.PaintHelper;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.MeshData;
import com.draletor.DraleTor.map.sdk.domain.graph.AreaStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.BorderStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.FrameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.LineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.OutLineElement;
import com.draletor.DraleTor.map.sdk.domain.graph.PathAreaElement;
import com.draletor.DraleTor.map.sdk.domain.graph.RiverAreaElement;
import com.draletor.DraleTor.map.sdk.domain.overlayData.OverlayLayer;
import com.draletor.DraleTor.map.sdk.enums.GraphConfig;
import com.draletor.DraleTor.map.sdk.enums.OverlayType;
import com.draletor.DraleTor.map.sdk.view.MapMainView;

import java.util.ArrayList;
import java.util.List;

public final class OutlineOverlay extends BaseOverlay {

    /**
     * The frame from the last setData; its values fill the gaps in each group style.
     */
    private FrameGraph areaInfo;
    private MapMainView mapView;
    /**
     * A mesh is drawn only if area × zoom² is above this. Area 40 at zoom 5 gives exactly 1000 and
     * is skipped; at zoom 6 it gives 1440 and is drawn.
     */
    private final float minScreenArea = 1000;//最小屏幕像素面积
    /**
     * Rebuilt on each draw from publicAreas; visibleBlankAreas is rebuilt the same way from
     * blankAreas.
     */
    private List<MeshData> visiblePublicAreas;//可视区域
    private List<MeshData> visibleBlankAreas;

    /**
     * Each list stays null until setData meets a node of its kind.
     */
    private List<MeshData> outlines;
    private List<MeshData> blankAreas;
    private List<MeshData> publicAreas;
    private List<MeshData> pathAreas;
    private List<MeshData> riverAreas;
    private OutLineElement outlineStyle;
    private AreaStyle blankStyle;
    private BorderStyle publicStyle;
    private PathAreaElement pathStyle;
    private RiverAreaElement riverStyle;

    public OutlineOverlay(MapMainView mapView) {
        this.mapView = mapView;
        this.visible = true;
        this.overlayType = OverlayType.Outline;
    }

    /**
     * 组装列表和样式
     */
    public final void setData(OverlayLayer data) {
        if (data == null) {
            return;
        }
        // Nodes whose kind resolves to null are skipped, which also keeps the switch below from
        // throwing on a null enum.
        final GraphConfig noConfig = null;
        List<MeshData> nodes = data.getNodes();
        if (!CollectionUtils.isEmpty(nodes)) {
            // Nodes are appended to any existing lists, so a second setData without start() adds
            // to the earlier nodes.
            for (MeshData node : nodes) {
                GraphConfig config = GraphConfigResolver.resolve(node.getKind());
                if (config == noConfig) {
                    continue;
                }
                switch (config) {
                    case OutLine:
                        if (outlines == null) {
                            outlines = new ArrayList<>();
                        }
                        outlines.add(node);
                        break;
                    case BlankArea:
                        if (blankAreas == null) {
                            blankAreas = new ArrayList<>();
                        }
                        blankAreas.add(node);
                        break;
                    case PublicArea:
                        if (publicAreas == null) {
                            publicAreas = new ArrayList<>();
                        }
                        publicAreas.add(node);
                        break;
                    case RiverArea:
                        if (riverAreas == null) {
                            riverAreas = new ArrayList<>();
                        }
                        riverAreas.add(node);
                        break;
                    case PathArea:
                        if (pathAreas == null) {
                            pathAreas = new ArrayList<>();
                        }
                        pathAreas.add(node);
                        break;
                    default:
                        break;
                }
            }
        }
        MapOverlay info = data.getInfo();
        // Styles are taken only when the layer has info; without it the groups keep their previous
        // styles (null after start), and draw skips any group whose style is null.
        if (info != null) {
            areaInfo = info.getFrame();
            outlineStyle = areaInfo.getOutlineStyle();
            mergeStyle(outlineStyle, areaInfo);
            blankStyle = areaInfo.getBlankStyle();
            mergeStyle(blankStyle, areaInfo);
            publicStyle = areaInfo.getPublicStyle();
            mergeStyle(publicStyle, areaInfo);
            riverStyle = areaInfo.getRiverStyle();
            mergeStyle(riverStyle, areaInfo);
            pathStyle = areaInfo.getPathStyle();
            mergeStyle(pathStyle, areaInfo);
        }
    }

    @Override
    public final void start() {
        // Clears the visible lists too, so nothing from an earlier layer is drawn before the next
        // setData.
        outlines = null;
        blankAreas = null;
        publicAreas = null;
        visibleBlankAreas = null;
        visiblePublicAreas = null;
        pathAreas = null;
        riverAreas = null;
        outlineStyle = null;
        blankStyle = null;
        publicStyle = null;
        pathStyle = null;
        riverStyle = null;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {

    }

    @Override
    public final boolean onTap(MotionEvent event) {
        // Turns the screen touch into map coordinates, so it can be tested against the polygon
        // vertices.
        float[] point = GeometryUtils.inverseMapPoint(event.getX(), event.getY(), mapView.getMapMatrix());
        // The groups are checked in draw order; the first hit returns false, and true is returned
        // only when the point is outside every polygon.
        for (int i = 0; !CollectionUtils.isEmpty(outlines) && i < outlines.size(); i++) {
            if (GeometryUtils.isPointInPolygon(new PointF(point[0], point[1]), outlines.get(i).getVertices())) {
                return false;
            }
        }
        for (int i = 0; !CollectionUtils.isEmpty(blankAreas) && i < blankAreas.size(); i++) {
            if (GeometryUtils.isPointInPolygon(new PointF(point[0], point[1]), blankAreas.get(i).getVertices())) {
                return false;
            }
        }
        for (int i = 0; !CollectionUtils.isEmpty(publicAreas) && i < publicAreas.size(); i++) {
            if (GeometryUtils.isPointInPolygon(new PointF(point[0], point[1]), publicAreas.get(i).getVertices())) {
                return false;
            }
        }
        for (int i = 0; !CollectionUtils.isEmpty(riverAreas) && i < riverAreas.size(); i++) {
            if (GeometryUtils.isPointInPolygon(new PointF(point[0], point[1]), riverAreas.get(i).getVertices())) {
                return false;
            }
        }
        for (int i = 0; !CollectionUtils.isEmpty(pathAreas) && i < pathAreas.size(); i++) {
            if (GeometryUtils.isPointInPolygon(new PointF(point[0], point[1]), pathAreas.get(i).getVertices())) {
                return false;
            }
        }
        return true;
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
        return;
    }

    @Override
    public final void draw(Canvas canvas, Matrix mapMatrix, float zoom, float rotation) {
        if (!CollectionUtils.isEmpty(outlines) && outlineStyle != null) {
            List<Paint> paints = PaintHelper.buildPaints(outlineStyle);
            // Paints must be exactly fill then stroke. Otherwise the return ends the whole draw,
            // so the groups after this one are skipped too.
            if (CollectionUtils.isEmpty(paints) || paints.size() != 2) {
                return;
            }
            Paint fillPaint = paints.get(0);
            Paint strokePaint = paints.get(1);
            for (MeshData area : outlines) {
                CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, fillPaint, strokePaint, area.getVertices());
            }
        }
        if (!CollectionUtils.isEmpty(blankAreas) && blankStyle != null) {
            if (mapView != null && blankAreas != null) {
                // Same filtering as filterVisible, applied to blank areas; the list is replaced on
                // every draw.
                visibleBlankAreas = new ArrayList<>();
                Matrix inverseMapMatrix = new Matrix();
                mapView.getMapMatrix().invert(inverseMapMatrix);
                // The screen rectangle is mapped back through the inverse matrix to get visible
                // bounds in map units.
                float[] visibleBounds = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), inverseMapMatrix);
                // Area grows with the square of the scale, so zoom² converts map area to screen
                // area.
                float zoomSquared = mapView.getZoom() * mapView.getZoom();
                for (int i = 0; i < blankAreas.size(); i++) {
                    MeshData currentMesh = blankAreas.get(i);
                    if (currentMesh.getArea() * zoomSquared > minScreenArea && isInView(currentMesh, visibleBounds)) {
                        visibleBlankAreas.add(currentMesh);
                    }
                }
            }
            List<Paint> paints = PaintHelper.buildPaints(blankStyle);
            if (CollectionUtils.isEmpty(paints) || paints.size() != 2) {
                return;
            }
            Paint fillPaint = paints.get(0);
            Paint strokePaint = paints.get(1);
            for (MeshData area : visibleBlankAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, fillPaint, strokePaint, area.getVertices());
            }
        }
        if (!CollectionUtils.isEmpty(publicAreas) && publicStyle != null) {
            filterVisible();
            List<Paint> paints = PaintHelper.buildPaints(publicStyle);
            if (CollectionUtils.isEmpty(paints) || paints.size() != 2) {
                return;
            }
            Paint fillPaint = paints.get(0);
            Paint strokePaint = paints.get(1);
            for (MeshData area : visiblePublicAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, fillPaint, strokePaint, area.getVertices());
            }
        }

        // Path and river areas are drawn without visibility or size filtering.
        if (!CollectionUtils.isEmpty(pathAreas) && pathStyle != null) {
            List<Paint> paints = PaintHelper.buildPaints(pathStyle);
            if (CollectionUtils.isEmpty(paints) || paints.size() != 2) {
                return;
            }
            Paint fillPaint = paints.get(0);
            Paint strokePaint = paints.get(1);
            for (MeshData area : pathAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, fillPaint, strokePaint, area.getVertices());
            }
        }
        if (!CollectionUtils.isEmpty(riverAreas) && riverStyle != null) {
            List<Paint> paints = PaintHelper.buildPaints(riverStyle);
            if (CollectionUtils.isEmpty(paints) || paints.size() != 2) {
                return;
            }
            Paint fillPaint = paints.get(0);
            Paint strokePaint = paints.get(1);
            for (MeshData area : riverAreas) {
                CanvasDrawer.drawOutlinedPolygon(canvas, mapMatrix, fillPaint, strokePaint, area.getVertices());
            }
        }
    }

    /**
     * 过滤可视区域
     */
    private void filterVisible() {
        // Skips when there is no view or no public areas; the previous visiblePublicAreas is then
        // left unchanged.
        if (mapView != null && publicAreas != null) {
            visiblePublicAreas = new ArrayList<>();
            Matrix inverseMapMatrix = new Matrix();
            mapView.getMapMatrix().invert(inverseMapMatrix);
            float[] visibleBounds = GeometryUtils.getTransformedBounds(0, mapView.getWidth(), 0, mapView.getHeight(), inverseMapMatrix);
            float zoomSquared = mapView.getZoom() * mapView.getZoom();
            for (int i = 0; i < publicAreas.size(); i++) {
                MeshData currentMesh = publicAreas.get(i);
                if (currentMesh.getArea() * zoomSquared > minScreenArea && OutlineOverlay.isInView(currentMesh, visibleBounds)) {
                    visiblePublicAreas.add(currentMesh);
                }
            }
        }
    }

    /**
     * Bounds are ordered left, right, top, bottom. A mesh is rejected only when its box lies
     * wholly to one side: for example, right 10 against a visible left of 20 gives false. Edges
     * that touch still count as in view.
     */
    private static boolean isInView(MeshData currentMesh, float[] visibleBounds) {
        if (currentMesh == null || visibleBounds.length < 4) {
            return false;
        }
        if (currentMesh.getRight() < visibleBounds[0]//left
                || currentMesh.getLeft() > visibleBounds[1]//right
                || currentMesh.getBottom() < visibleBounds[2]//top
                || currentMesh.getTop() > visibleBounds[3]) {//bottom
            return false;
        }
        return true;
    }

    // fills unset values of a style from the frame style
    private static void mergeStyle(LineGraph self, LineGraph frame) {
        // Integer.MAX_VALUE marks an unset number and null an unset line type; these fields are
        // copied from the frame. Line width is compared with the same value cast to float.
        if (self.getMaxZoom() == Integer.MAX_VALUE) {
            self.setMaxZoom(frame.getMaxZoom());
        }
        if (self.getMinZoom() == Integer.MAX_VALUE) {
            self.setMinZoom(frame.getMinZoom());
        }
        if (self.getZIndex() == Integer.MAX_VALUE) {
            self.setZIndex(frame.getZIndex());
        }
        if (self.getLineType() == null) {
            self.setLineType(frame.getLineType());
        }
        if (self.getLineWidth() == (float) Integer.MAX_VALUE) {
            self.setLineWidth(frame.getLineWidth());
        }
    }
}
