/*
 * Builds Android Paint objects from map graph styles. buildPaints switches on the graph's config
 * type, casts the element to the matching style class, and returns an ordered list: slot 0 is the
 * fill paint and slot 1 the stroke paint, either of which can be null, and Store adds a highlight
 * fill in slot 2. The private helpers share the base fill and stroke builders, and createDashPaint
 * picks the solid or dashed pattern from the line type.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.TypedValue;

import com.draletor.DraleTor.map.sdk.domain.graph.AreaStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.ArrowGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.BorderStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.Graph;
import com.draletor.DraleTor.map.sdk.domain.graph.LineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.OutLineElement;
import com.draletor.DraleTor.map.sdk.domain.graph.PathAreaElement;
import com.draletor.DraleTor.map.sdk.domain.graph.PoiNameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.RiverAreaElement;
import com.draletor.DraleTor.map.sdk.enums.LineType;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔生成助手类
 */
public final class PaintHelper {

    /**
     * 创建指定 Graph 的 Paint 集合
     */
    public static List<Paint> buildPaints(Graph element) {
        // Types with no case give an empty list.
        List<Paint> paints = new ArrayList<>();

        // The cast in each case assumes the config type matches the element's class; a mismatch
        // throws ClassCastException.
        switch (element.getGraphConfig()) {
            case OutLine: {
                OutLineElement outLineElement = (OutLineElement) element;
                Paint stylePaint = createStyledPaint(outLineElement);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(outLineElement);

                paints.add(stylePaint);
                paints.add(borderPaint);
                break;
            }
            case BlankArea: {
                AreaStyle areaStyle = (AreaStyle) element;
                Paint stylePaint = createStyledPaint(areaStyle);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(areaStyle);

                paints.add(stylePaint);
                paints.add(borderPaint);
                break;
            }
            case PublicArea: {
                BorderStyle borderStyle = (BorderStyle) element;
                Paint stylePaint = createStyledPaint(borderStyle);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(borderStyle);

                paints.add(stylePaint);
                paints.add(borderPaint);

                break;
            }
            case PathArea: {
                PathAreaElement pathPolygon = (PathAreaElement) element;
                Paint stylePaint = createStyledPaint(pathPolygon);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(pathPolygon);

                paints.add(stylePaint);
                paints.add(borderPaint);

                break;
            }
            case RiverArea: {
                RiverAreaElement riverArea = (RiverAreaElement) element;
                Paint stylePaint = createStyledPaint(riverArea);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(riverArea);

                paints.add(stylePaint);
                paints.add(borderPaint);

                break;
            }
            case Store: {
                ObjectStyle objectStyle = (ObjectStyle) element;
                Paint stylePaint = createStyledPaint(objectStyle);
                // 创建描边画笔
                Paint borderPaint = createOutlinePaint(objectStyle);

                // Highlight paint for a selected store, in slot 2.
                Paint selectPaint = createFillPaint();
                selectPaint.setColor(objectStyle.getHighlightColor());
                // setAlpha runs after setColor, so the alpha from getMaxZoom replaces the alpha in
                // the highlight colour.
                selectPaint.setAlpha(objectStyle.getMaxZoom());

                paints.add(stylePaint);
                paints.add(borderPaint);
                paints.add(selectPaint);
                break;
            }
            case PoiName: {
                PoiNameGraph poiName = (PoiNameGraph) element;
                Paint fillPaint = createFillPaint();
                fillPaint.setColor(poiName.getColor());
                float pixelTextSize = poiName.getTextSize();
                fillPaint.setTextSize(pixelTextSize);
                paints.add(fillPaint);
                // Null placeholder keeps the stroke in slot 1, matching the other types' layout.
                paints.add(null);
                break;
            }
            case Path: {
                ArrowGraph arrowGraph = (ArrowGraph) element;
                float lineWidth = arrowGraph.getLineWidth();
                if (lineWidth <= 0) {
                    break;
                }
                // createDashPaint returns null for None or a null line type: such a path draws no
                // line, and the list stays empty as for a width of zero or less.
                Paint linePaint = createDashPaint(arrowGraph.getLineType());
                if (linePaint == null) {
                    break;
                }
                linePaint.setStrokeWidth(lineWidth);
                linePaint.setColor(arrowGraph.getColor());

                // Path has no fill; the null keeps the line paint in slot 1.
                paints.add(null);
                paints.add(linePaint);
                break;
            }
            default: {
                break;
            }
        }


        return paints;
    }

    /**
     * 创建填充画笔
     *
     * @return 画笔实例
     */
    public static Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 创建描边画笔
     *
     * @return 画笔实例
     */
    public static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * 创建样式画笔
     *
     * @param lineGraph 配置对象
     * @return 画笔实例
     */
    private static Paint createStyledPaint(LineGraph lineGraph) {
        // Colour comes from getMinZoom and alpha from getMaxZoom. Alpha is set last, so e.g.
        // colour 0xFF112233 with alpha 128 ends as 0x80112233.
        Paint paint = createFillPaint();
        int colorValue = lineGraph.getMinZoom();
        paint.setColor(colorValue);
        paint.setAlpha(lineGraph.getMaxZoom());
        return paint;
    }

    /**
     * 创建描边画笔
     *
     * @param lineGraph 配置对象
     * @return 画笔实例
     */
    private static Paint createOutlinePaint(LineGraph lineGraph) {
        // Returns null when the width is zero or less or the line type draws nothing; otherwise
        // the stroke colour comes from getZIndex.
        float lineWidth = lineGraph.getLineWidth();
        if (lineWidth <= 0) {
            return null;
        }
        Paint linePaint = createDashPaint(lineGraph.getLineType());
        if (linePaint == null) {
            return null;
        }
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineGraph.getZIndex());
        return linePaint;
    }


    /**
     * 创建虚线/实线画笔
     */
    private static Paint createDashPaint(LineType type) {
        if (type == null) {
            return null;
        }
        // The stroke paint is created before the switch and dropped again for None and unknown
        // types.
        Paint stroke = createStrokePaint();
        switch (type) {
            case None: {
                stroke = null;
                break;
            }
            case FullLine:
                break;
            case PointLine: {
                // Short dots: 3 px on, 3 px off, starting 1 px into the pattern.
                stroke.setPathEffect(new DashPathEffect(new float[]{3, 3}, 1));
                break;
            }
            case DashLine: {
                // Dashes: 20 px on, 5 px off, starting 1 px into the pattern.
                stroke.setPathEffect(new DashPathEffect(new float[]{20, 5}, 1));
                break;
            }
            default: {
                stroke = null;
                break;
            }
        }
        return stroke;
    }


    public static int spToPx(Context context, float sp) {
        // Uses the device's scaled-density metrics, then truncates toward zero; e.g. 14.9 px
        // becomes 14.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


}
