/*
 * Static planar geometry helpers for a map view, with no state shared between calls. Two-finger
 * gestures are measured from pointers 0 and 1 of a MotionEvent. Points move between drawing and
 * screen space through an android Matrix. Polygons given as vertex lists are tested, measured and
 * centred, and each closes its ring by pairing the last vertex with the first. polygonArea relies
 * on crossProduct, getMappedRectBounds on maxValue and minValue, and divideSegment on the
 * four-float distance overload.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 几何运算工具类
 */
public final class GeometryUtil {

    /**
     * 获取双指手势的夹角
     *
     * @param event 触控事件
     * @return 两指间的夹角
     */
    public static float getTouchAngle(MotionEvent event) {
        try {
            // The direction runs from pointer 1 to pointer 0, so swapping the fingers changes the
            // result by 180 degrees.
            double delta_x = (event.getX(0) - event.getX(1))
                    ;
            double delta_y = (event.getY(0) - event.getY(1))
                    ;
            double radians = Math.atan2(delta_y, delta_x)
                    ;
            // atan2 gives radians in [-π, π], so the angle lies in [-180, 180]; for example,
            // deltas of (1, 1) give 45.
            float angle = (float) Math.toDegrees(radians);
            return angle;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取双指手势的两指之间距离
     *
     * @param event 触控事件
     * @return 两指之间的距离
     */
    public static float getTouchSpan(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // Euclidean distance between the two pointers, so a 3 by 4 offset gives 5; the catch
            // below returns 0 in the same way as getTouchAngle.
            return (float) (Math.sqrt(x * x + y * y));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算两点之间的距离
     *
     * @param start 第一个点
     * @param end   第二个点
     * @return 两点之间的距离
     */
    public static float distance(PointF start, PointF end) {
        return distance(start.x, start.y, end.x, end.y);
    }

    /**
     * 计算两点之间的距离
     *
     * @return 两点之间的距离
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 判断点是否在多边形内部
     * 思路：从点开始沿x轴正向引水平射线，跟所有边比较，得到与射线有交点的边数。
     *      若是奇数，则在内（交点个数为1，3，5的情况，分别对应从外（如果与边界无交点）
     *      到内、从内到外再到内、从内到外再到内）；若是偶数，则在外。
     * 注意不要和顶点有交点，那种情况就不是交或不交的问题，而是要看交点所在边的走
     * 向。情况复杂。要避免。
     *
     * @param point 传入一个点
     * @param polygon 多边形
     * @return 返回一个布尔值
     */
    public static boolean isPointInPolygon(PointF point, List<PointF> polygon) {
        // Ray casting counts the edges crossed by a ray from the point toward positive x, and an
        // odd count means inside; with an empty list the loop does not run and the result is
        // false.
        int interCount = 0;
        for(int i = 0; i < polygon.size(); i++) {
            PointF curPoint = polygon.get(i);
            // The modulo closes the ring, so the last vertex pairs with the first.
            PointF nextPoint = polygon.get((i + 1) % polygon.size());
            //边与水平射线的交点不能是顶点，所以边和水平射线不能平行
            if(curPoint.y == nextPoint.y) {
                continue;
            }
            //点完全在边的上方或者下方，不在边内
            if(point.y < Math.min(curPoint.y, nextPoint.y)) {
                continue;
            }
            // Each edge covers the half-open y range [min, max), so a ray through a vertex shared
            // by two edges is counted once, not twice.
            if(point.y >= Math.max(curPoint.y, nextPoint.y)) {
                continue;
            }
            // Linear interpolation gives the x where the edge meets the horizontal line through
            // the point; the divisor is never zero because horizontal edges were skipped.
            double interX = curPoint.x
                    + 1.0 * (point.y - curPoint.y) * (nextPoint.x - curPoint.x)
                    / (nextPoint.y - curPoint.y);
            // Only crossings strictly to the right count; the square (0,0),(2,0),(2,2),(0,2) with
            // point (1,1) is crossed only at x=2, the count is 1, so the point is inside.
            if(interX > point.x) {
                ++interCount;
            }
        }
        //相交数为偶数，在多边形外
        if(interCount % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断点坐标是否在图形内部
     *
     * @param point    传入点坐标
     * @param rectF 矩形范围
     * @return 是否有包含关系
     */
    public static boolean contains(PointF point, RectF rectF) {
        // RectF.contains includes left and top but excludes right and bottom, and an empty
        // rectangle contains no point.
        return rectF.contains(point.x, point.y);
    }

    /**
     * 映射到原图矩阵中的点
     *
     * @param pixelX       屏幕显示位置
     * @param pixelY       屏幕显示位置
     * @param currentDrawMatrix 映射矩阵
     * @return 映射后的原始点
     */
    public static float[] invertMapPoint(float pixelX, float pixelY, Matrix currentDrawMatrix) {
        // The inverse of the draw matrix takes screen pixels back to drawing coordinates; mapPoint
        // below goes in the forward direction.
        Matrix matrix = new Matrix();
        currentDrawMatrix.invert(matrix);
        final float[] points = new float[2];
        points[0] = pixelX;
        points[1] = pixelY;

        // mapPoints transforms the array in place, so points holds the result.
        matrix.mapPoints(points);

        return points;
    }

    /**
     * 映射到屏幕坐标中的点
     *
     * @param oriX       原始点位置
     * @param oriY        原始点位置
     * @param currentDrawMatrix 映射矩阵
     * @return 映射后的屏幕点
     */
    public static float[] mapPoint(float oriX, float oriY, Matrix currentDrawMatrix) {
        final float[] points = new float[2];
        points[0] = oriX;
        points[1] = oriY;

        currentDrawMatrix.mapPoints(points);

        return points;
    }

    /**
     *
     * @param left 对应的矩形坐标
     * @param right
     * @param top
     * @param bottom
     * @param matrix 映射矩阵
     * @return 映射后的边界，分别是{minX,maxX,minY,maxY}
     */
    public static float[] getMappedRectBounds(float left, float right, float top, float bottom, Matrix matrix) {
        // All four corners are mapped because rotation or skew can move any corner to an extreme,
        // and two corners alone would not show that.
        float[] rectPoints =
                new float[]{
                        left, top,
                        right, top,
                        left, bottom,
                        right, bottom
                };
        matrix.mapPoints(rectPoints);
        float[] xPoints = new float[]{rectPoints[0], rectPoints[2], rectPoints[4], rectPoints[6]};
        float[] yPoints = new float[]{rectPoints[1], rectPoints[3], rectPoints[5], rectPoints[7]};

        float maxValueX = maxValue(xPoints);
        float minValueX = minValue(xPoints);
        float maxValueY = maxValue(yPoints);
        float minValueY = minValue(yPoints);


        // The order is {minX, maxX, minY, maxY}, not left, top, right, bottom; rotating
        // (0,0)-(2,1) by 90 degrees about the origin gives x in [-1,0] and y in [0,2].
        return new float[]{minValueX, maxValueX, minValueY, maxValueY};
    }

    /**
     * 计算多边形的面积
     * @param polygon 传入多边型
     * @return 返回面积
     */
    public static float polygonArea(List<PointF> polygon) {
        // A null list or one with fewer than three vertices gives 0.
        float result = 0;
        if(polygon != null && polygon.size() >= 3) {
            // With the origin as the common point, crossProduct reduces to the cross product of
            // consecutive vertices, so the sum is the shoelace formula.
            PointF comPoint = new PointF(0, 0);
            for (int i = 0; i < polygon.size(); i++) {
                if (i == polygon.size() - 1) {
                    result += crossProduct(comPoint, polygon.get(i), polygon.get(0));
                } else {
                    result += crossProduct(comPoint, polygon.get(i), polygon.get(i + 1));
                }
            }
            // Taking the absolute value gives clockwise and counter-clockwise rings the same area;
            // the square (0,0),(2,0),(2,2),(0,2) sums to 8 and returns 4.
            if(result < 0) {
                result = -result;
            }
            return result / 2;
        } else {
            return 0;
        }
    }

    /**
     * 根据起点，距离和角度，得到终点
     * @param start 起点坐标
     * @param radius 半径
     * @param radian 角度
     * @return 得到终点坐标
     */
    public static PointF offsetPoint(PointF start, float radius, double radian) {
        // A radius of zero or less returns null rather than the start point.
        if(radius <= 0) {
            return null;
        }
        // Angle 0 gives (start.x, start.y - radius) and π/2 gives (start.x + radius, start.y), so
        // the angle turns from the negative y axis toward positive x.
        float x = (float)(radius * Math.sin(radian)) + start.x;
        float y = (float)(- radius * Math.cos(radian)) + start.y;
        return new PointF(x, y);
    }

    /**
     * 将线上的某点作为起点，将该点到线终点的距离，分割成按照80间隔的段区间中
     * @param offsetDistance 该起点距离线的起点的距离
     * @param lineStart 线起点
     * @param lineEnd 线终点
     * @return 一个起点坐标列表
     */
    public static List<PointF> divideSegment(float offsetDistance, PointF lineStart, PointF lineEnd) {
        List<PointF> points = new ArrayList<>();
        // A negative offset or a zero-length line gives an empty list; an offset of 0 puts the
        // first point on the start.
        if(offsetDistance < 0) {
            return points;
        }
        float x1 = lineStart.x;
        float y1 = lineStart.y;
        float x2 = lineEnd.x;
        float y2 = lineEnd.y;
        float lineLength = distance(x1, y1, x2, y2);
        float diffX = x2 - x1;
        float diffY = y2 - y1;
        if(diffX == 0 && diffY == 0) {
            return points;
        }
        // 对点的密度进行控制，每隔80个单位插入一个点
        double stepX = 0;
        double stepY = 0;
        double x0 = 0;
        double y0 = 0;
        // Axis-aligned lines use exact steps of ±80. Other lines take the unit direction from
        // atan2, so each step is 80 units along the line, and x0, y0 place the first point
        // offsetDistance along it.
        if(diffX == 0) {
            stepY = diffY > 0 ? 80 : -80;
            y0 = diffY > 0 ? offsetDistance : -offsetDistance;
        } else if(diffY == 0) {
            stepX = diffX > 0 ? 80 : -80;
            x0 = diffX > 0 ? offsetDistance : -offsetDistance;
        } else {
            double angle = Math.atan2(diffY, diffX);
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            stepX = 80 * cos;
            stepY = 80 * sin;
            x0 = offsetDistance * cos;
            y0 = offsetDistance * sin;
        }
        int pointIndex = 0;
        // Points are added while their distance from the start is below the line length, so the
        // end point itself is never included; (0,0) to (200,0) with offset 30 gives x = 30, 110,
        // 190, and an offset of 200 or more gives an empty list.
        while (offsetDistance + pointIndex * 80.0F < lineLength) {
            float x = (float)(x1 + x0 + stepX * pointIndex);
            float y = (float)(y1 + y0 + stepY * pointIndex);
            points.add(new PointF(x, y));
            pointIndex ++;
        }
        return points;
    }

    /**
     * 计算多边形的质心，顶点不足3个时返回null
     */
    public static PointF getCentroid(List<PointF> points) {
        // At least three vertices are needed; an empty list or fewer vertices returns null.
        if (!CollectionUtils.isEmpty(points) && points.size() > 2) {
            float factor;
            int k;
            // The first pass sums the cross product of each vertex with the next one. The loop
            // stops one short, so k ends on the last vertex, and the following line adds the
            // closing edge back to vertex 0.
            for(k = 0,factor = 0.0f; k < points.size() - 1; ++k) {
                factor += points.get(k).x * points.get(k + 1).y - points.get(k + 1).x * points.get(k).y;
            }
            factor += points.get(k).x * points.get(0).y - points.get(0).x * points.get(k).y;
            // factor is the signed area, which is negative for clockwise order; the sign cancels
            // in the division below.
            factor /= 2.0f;

            float x,y;
            for(k = 0,x = 0.0f,y = 0.0f; k < points.size() - 1; ++k) {
                float delta = points.get(k).x * points.get(k + 1).y - points.get(k + 1).x * points.get(k).y;
                x += (points.get(k).x + points.get(k + 1).x) * delta;
                y += (points.get(k).y + points.get(k + 1).y) * delta;
            }
            float deltaLast = points.get(k).x * points.get(0).y - points.get(0).x * points.get(k).y;
            x += (points.get(k).x + points.get(0).x) * deltaLast;
            y += (points.get(k).y + points.get(0).y) * deltaLast;

            // Each coordinate sum is divided by six times the signed area; the square
            // (0,0),(2,0),(2,2),(0,2) gives area 4 and sums of 24 and 24, so the centroid is
            // (1,1).
            double cx = x / (6.0d * factor);
            double cy = y / (6.0d * factor);
            return new PointF((float)cx, (float)cy);
        } else {
            return null;
        }
    }

    /**
     * 点与点之间的叉积计算
     * @param center 公共点
     * @param start 起点
     * @param end 终点
     * @return (起点-公共点)与(终点-起点)的叉积，符号表示转向，为0时三点共线；
     *         起点或终点为空时返回0
     */
    private static float crossProduct(PointF center, PointF start, PointF end) {
        float result = 0;
        if(start == null || end == null) {
            return 0f;
        }
        float startX = start.x - center.x;
        float startY = start.y - center.y;
        float endX = end.x - start.x;
        float endY = end.y - start.y;

        result = (startX * endY) - (endX * startY);

        return result;
    }

    /**
     * 找出四个数值中的最大值
     * @param values 传入四个数值
     * @return 返回最大值
     */
    private static float maxValue(float[] values) {
        // The search starts from -Float.MAX_VALUE so any finite value replaces it; only the first
        // four entries are read, so the array must hold at least four.
        float maxValue = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            if (maxValue < values[i]) {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * 找出四个数值中的最小值
     * @param values 传入四个数值
     * @return 返回最小值
     */
    private static float minValue(float[] values) {
        // This mirrors maxValue, starting from Float.MAX_VALUE and reading exactly four entries.
        float minValue = Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            if (minValue > values[i]) {
                minValue = values[i];
            }
        }
        return minValue;
    }
}
