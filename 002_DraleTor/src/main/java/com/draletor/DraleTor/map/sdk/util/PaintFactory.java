/*
 * Builds android Paint objects that describe how a map graph is drawn. createPaints switches on
 * the graph's GraphConfig, casts the graph to the matching subtype and returns a list whose
 * positions carry meaning. Index 0 is the fill paint and index 1 the outline paint, and either may
 * be null; Store graphs add a third fill in the store's colour. Outline paints come from
 * createLinePaint, which returns null for a missing line type or None, so callers must handle null
 * entries and, for Path graphs, an empty list.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.TypedValue;

import com.draletor.DraleTor.map.sdk.domain.graph.BlankAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.Graph;
import com.draletor.DraleTor.map.sdk.domain.graph.OutlineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.OutlinedGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.PathAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.ArrowGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.PublicAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.RiverAreaGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.StoreGraph;
import com.draletor.DraleTor.map.sdk.enums.GraphConfig;
import com.draletor.DraleTor.map.sdk.enums.LineType;

import java.util.ArrayList;
import java.util.List;

public final class PaintFactory {
    /**
     *  根据图形类型创建画笔集合,储存画笔作为图形的具象描述(颜色，效果，边框宽度的属性)
     */
    public static List<Paint> createPaints(Graph graph) {
        List<Paint> paintList = new ArrayList<>();
        // The config must match the graph's real class, or the cast in the chosen case throws
        // ClassCastException; a config with no case here gives an empty list.
        GraphConfig config = graph.getGraphConfig();
        switch (config) {
            case OutLine: {
                OutlineGraph graphOutline = (OutlineGraph) graph;
                Paint fill = buildFillPaint(graphOutline);
                // buildStrokePaint may return null, and that null is still added so the fill and
                // stroke keep their positions.
                Paint stroke = buildStrokePaint(graphOutline);
                paintList.add(fill);
                paintList.add(stroke);
                break;
            }
            case BlankArea: {
                BlankAreaGraph blankArea = (BlankAreaGraph) graph;
                Paint fill = buildFillPaint(blankArea);
                Paint stroke = buildStrokePaint(blankArea);
                paintList.add(fill);
                paintList.add(stroke);
                break;
            }
            case PublicArea: {
                PublicAreaGraph publicArea = (PublicAreaGraph) graph;
                Paint fill = buildFillPaint(publicArea);
                Paint stroke = buildStrokePaint(publicArea);
                paintList.add(fill);
                paintList.add(stroke);
                break;
            }
            case PathArea: {
                PathAreaGraph pathArea = (PathAreaGraph) graph;
                Paint fill = buildFillPaint(pathArea);
                Paint stroke = buildStrokePaint(pathArea);
                paintList.add(fill);
                paintList.add(stroke);
                break;
            }
            case RiverArea: {
                RiverAreaGraph riverArea = (RiverAreaGraph) graph;
                Paint fill = buildFillPaint(riverArea);
                Paint stroke = buildStrokePaint(riverArea);
                paintList.add(fill);
                paintList.add(stroke);
                break;
            }
            case Store: {
                StoreGraph graphStore = (StoreGraph) graph;
                Paint fill = buildFillPaint(graphStore);
                Paint stroke = buildStrokePaint(graphStore);
                StoreGraph storeGraph = graphStore;
                int color = storeGraph.getColor();
                // The third paint is a separate fill in the store's own colour and alpha, appended
                // after the shared fill and stroke.
                Paint storeFill = createFillPaint();
                storeFill.setColor(color);
                storeFill.setAlpha(storeGraph.getAlpha());
                paintList.add(fill);
                paintList.add(stroke);
                paintList.add(storeFill);
                break;
            }
            case PoiName: {
                PoiNameGraph graphText = (PoiNameGraph) graph;
                Paint textPaint = createFillPaint();
                textPaint.setColor(graphText.getColor());
                textPaint.setTextSize(graphText.getTextSize());
                paintList.add(textPaint);
                // The null stroke slot keeps the text paint at index 0, in the same layout as the
                // area graphs.
                paintList.add(null);
                break;
            }
            case Path: {
                ArrowGraph graphLine = (ArrowGraph) graph;
                float width = graphLine.getLineWidth();
                // A non-positive width, or a line type that yields no paint, breaks out early, so
                // the list is empty rather than [null, null].
                if (width <= 0) {
                    break;
                }
                LineType lineType = graphLine.getLineType();
                Paint painLine = createLinePaint(lineType);
                if (painLine == null) {
                    break;
                }
                painLine.setStrokeWidth(width);
                painLine.setColor(graphLine.getColor());
                // The null fill slot puts the line paint at index 1, the outline position.
                paintList.add(null);
                paintList.add(painLine);
                break;
            }
        }
        return paintList;
    }

    /**
     * 创建实心画笔
     */
    public static Paint createFillPaint() {
        Paint paint = new Paint();
        // Anti-aliasing smooths edges, and the FILL style paints the inside of shapes and glyphs.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 创建空心画笔
     */
    public static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }


    /**
     * 创建实心的填充设置
     */
    private static Paint buildFillPaint(OutlinedGraph graph) {
        // The colour comes from the int returned by getMinZoom and the alpha from getAlpha;
        // setAlpha must run after setColor, because setColor also replaces the alpha.
        int fillColor = graph.getMinZoom();
        Paint fill = createFillPaint();
        fill.setColor(fillColor);
        fill.setAlpha(graph.getAlpha());

        return fill;
    }

    /**
     * 创建线段的设置:线宽不大于0或无描边时返回null，空心的样式
     */
    private static Paint buildStrokePaint(OutlinedGraph graph) {
        float width = graph.getLineWidth();
        if (width <= 0) {
            return null;
        }
        Paint painLine = createLinePaint(graph.getLineType());
        if (painLine == null) {
            return null;
        }
        painLine.setStrokeWidth(width);
        // The stroke colour comes from the int returned by getMaxZoom.
        painLine.setColor(graph.getMaxZoom());
        return painLine;
    }

    /**
     * 创建直线提供的返回画笔
     *首先是创建最小单元的线框,然后根据不同的线段放回父容器类画笔，对应不同的线框样式
     * None,     //无描边，而不是虚线
     * FullLine,  //实线",
     * PointLine, //点线",
     * DashLine,  //虚线",
     */
    private static Paint createLinePaint(LineType lineType) {
        if (lineType == null) {
            return null;
        }
        // A fresh stroke paint is made before the switch; the None case drops it and returns null.
        Paint out = createStrokePaint();
        switch (lineType) {
            case None:
                return null;
            case FullLine:
                return out;
            case PointLine:
                //数组为间隔实线长度，以及空开长度的设定
                out.setPathEffect(new DashPathEffect(new float[]{3, 3}, 1));
                return out;
            case DashLine:
                // DashLine draws 20 units on and 5 off; both dash patterns use a phase of 1, which
                // shifts the pattern start by one unit.
                out.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                return out;
        }
        return null;
    }

    /**
     * sp单位换算成px需要的方法
     *
     * @param context 上下文对象
     * @param spValue sp值
     * @return px值
     */
    public static int spToPx(Context context, float spValue) {
        // applyDimension scales sp by the display's font scaling, and the cast truncates toward
        // zero; if the metrics scale sp by 2.5, then 15 sp becomes 37.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

}
