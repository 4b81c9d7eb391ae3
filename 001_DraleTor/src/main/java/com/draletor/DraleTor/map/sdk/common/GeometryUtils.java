/*
 * Static helpers for a map view: planar distance, angle, area and centroid math on PointF lists,
 * Android Matrix mapping of points and rectangles, and OpenGL-style projection between map-plane
 * coordinates and screen pixels. The projection methods multiply a homogeneous point by a
 * caller-supplied 4x4 matrix, pass it through MapRenderUtils.perspectiveDivide, then scale NDC to
 * pixels with y flipped. getVisibleBounds runs the other way: it casts rays from the four screen
 * corners onto the ground plane y = 0 and undoes the same dimensionRatio and degree offsets that
 * toNormalizedDeviceCoords and transformScreenPoint apply. The class holds no fields, and
 * transformPoint reads the shared MapConfig.storeHeight when raised.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry.Plane;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry.Point;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry.Ray;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * 几何计算工具类
 */
public final class GeometryUtils {

    /**
     * 点到直线线段的距离
     *
     * @param pX
     * @param pY
     * @param segmentStartX
     * @param segmentStartY
     * @param segmentEndX
     * @param segmentEndY
     * @return
     */
    public static float pointToSegmentDistance(final float pX, final float pY,
        final float segmentStartX, final float segmentStartY,
        final float segmentEndX, final float segmentEndY) {

        // dot is the projection of start-to-point onto start-to-end, scaled by the segment length;
        // zero or negative means the projection falls at or before the start, so the start itself
        // is the nearest point.
        float dot = (segmentEndX - segmentStartX) * (pX - segmentStartX) + (segmentEndY - segmentStartY) * (pY - segmentStartY);
        if (dot <= 0) {
            return (float) Math.sqrt((pX - segmentStartX) * (pX - segmentStartX) + (pY - segmentStartY) * (pY - segmentStartY));
        }

        // d2 is the squared segment length. When dot >= d2 the projection lies at or past the
        // end, so the end point is the nearest.
        float d2 = (segmentEndX - segmentStartX) * (segmentEndX - segmentStartX) + (segmentEndY - segmentStartY)  * (segmentEndY - segmentStartY);
        if (dot >= d2) {
            return (float) Math.sqrt((pX - segmentEndX) * (pX - segmentEndX) + (pY - segmentEndY) * (pY - segmentEndY));
        }

        // r is the projection's fraction along the segment. Example: segment (0,0)-(4,0) and point
        // (2,3) give dot 8, d2 16 and r 0.5, so the foot is (2,0) and the distance is 3.
        float r = dot / d2;
        float px = segmentStartX + (segmentEndX - segmentStartX) * r;
        float py = segmentStartY + (segmentEndY - segmentStartY) * r;
        return (float) Math.sqrt((pX - px) * (pX - px) + (pY - py) * (pY - py));

    }

    /**
     * 获取两手指夹角
     *
     * @param event
     * @return
     */
    public static float getTouchAngle(MotionEvent event) {
        // Uses pointer indices 0 and 1 and measures the direction from the second pointer to the
        // first, in degrees from -180 to 180 via atan2; pointers at (100,100) and (0,0) give 45.
        // If getX throws IllegalArgumentException for an index the event does not hold, the angle
        // falls back to 0.
        try {
            double delta_x = event.getX(0) - event.getX(1);
            double delta_y = event.getY(0) - event.getY(1);
            return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取两手指距离
     *
     * @param event
     * @return
     */
    public static float getPointerDistance(MotionEvent event) {
        // Same pointer pair and fallback as getTouchAngle; pointers at (3,4) and (0,0) give 5. A
        // result of 0 comes both from coincident pointers and from the failure path, so the two
        // cannot be told apart.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 向量的模
     *
     * @param p1
     * @param p2
     * @return
     */
    public static float distance(PointF p1, PointF p2) {
        // Euclidean distance between the two points, symmetric in its arguments;
        // trimPolylinesAroundPoint uses it for its endpoint and final length checks.
        return (float)Math.sqrt((p1.x - p2.x) * (p1.x - p2.x)
                + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * 两坐标的距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // Float-coordinate form of the same distance; getDashPoints uses it for the full segment
        // length.
        return (float)Math.sqrt((x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2));
    }

    /**
     * 判断点是否在多边形内
     *
     * @param point
     * @param polygon
     * @return
     */
    public static boolean isPointInPolygon(PointF point, List<PointF> polygon) {
        // Even-odd ray casting: each polygon edge crossed by the horizontal ray going right from
        // point flips isInside, so an odd number of crossings means inside. An empty list leaves
        // it false.
        boolean isInside = false;
        double tempDouble;
        // i is set to j + 1 before use, so the pairs are (0,1), (1,2) and so on, and i % size
        // closes the ring with the pair (size-1, 0); the loop ends once i reaches size.
        for(int i = 0,j = 0;i < polygon.size();j++){
            i = j + 1;
            PointF validPointf = polygon.get(j);
            PointF firstPointF = polygon.get(i % polygon.size());
            tempDouble = point.y - validPointf.y;
            // Horizontal edges are skipped, which also keeps the division below from being by
            // zero. The half-open test, at least the lower y and below the upper y, means a ray
            // through a vertex is counted only by the edge that has that vertex as its lower end.
            // The last clause is the x where the edge crosses the line through point; a crossing
            // strictly to its right toggles. Example: square (0,0),(4,0),(4,4),(0,4) with point
            // (1,2) crosses at x 4 and x 0, only 4 exceeds 1, so it is inside.
            if(validPointf.y != firstPointF.y &&
                    point.y >= Math.min(validPointf.y , firstPointF.y) &&
                        point.y < Math.max(validPointf.y , firstPointF.y) &&
                            (tempDouble * (firstPointF.x - validPointf.x) / (firstPointF.y - validPointf.y) + validPointf.x > point.x)) {
                isInside = !isInside;
            }
        }
        return isInside;
    }

    /**
     * 判断点是否在矩形内
     *
     * @param point
     * @param rect
     * @return
     */
    public static boolean isPointInRect(PointF point, RectF rect) {
        // RectF.contains includes the left and top edges but excludes the right and bottom ones,
        // and is false for an empty rectangle.
        return rect.contains(point.x, point.y);
    }

    /**
     * 根据矩阵变换求回变换前的点
     *
     * @param pointX
     * @param pointY
     * @param matrix
     * @return
     */
    public static float[] inverseMapPoint(float pointX, float pointY, Matrix matrix) {
        Matrix inverse = new Matrix();
        // If matrix cannot be inverted, invert leaves inverse as the identity, so the point comes
        // back unchanged.
        matrix.invert(inverse);
        float[] pointF = new float[]{pointX, pointY};
        inverse.mapPoints(pointF);
        return pointF;
    }

    /**
     * 求出根据matrix变换后pointX/pointY的点
     *
     * @param pointX
     * @param pointY
     * @param matrix
     * @return
     */
    public static float[] mapPoint(float pointX, float pointY, Matrix matrix) {
        // mapPoints transforms this new array in place, so the caller gets a fresh {x, y} pair and
        // the arguments are untouched.
        float[] pointF = new float[]{pointX, pointY};
        matrix.mapPoints(pointF);
        return pointF;
    }

    /**
     * 计算点的转换
     *
     * @param pointX 点的X坐标
     * @param pointY 点的Y坐标
     * @param mvpMatrix 变换矩阵
     * @param isAutoPan 是否允许平移
     * @param dimensionRatio 地图的长宽比例
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @param degree 地图旋转角度
     * @return
     */
    public static PointF transformScreenPoint(float pointX,float pointY,float[] mvpMatrix,
                                          boolean isAutoPan,float dimensionRatio,int screenWidth,int screenHeight,float degree){
        float tempX ;
        float tempY;
        // The input is scaled by dimensionRatio to run from 0 to 2, then shifted by 1 on one axis
        // and by degree on the other; isAutoPan chooses which axis takes degree. Example with
        // isAutoPan false, dimensionRatio 100, degree 1: input (50, 75) becomes (0, 0.5).
        // toNormalizedDeviceCoords applies the same offsets.
        if(isAutoPan){
            tempX = (pointX  / dimensionRatio) * 2f - 1f;
            tempY = (pointY  / dimensionRatio) * 2f - degree ;
        }else{
            tempX = (pointX  / dimensionRatio) * 2f - degree;
            tempY = (pointY  / dimensionRatio) * 2f - 1f;
        }
        // The shifted pair becomes x and z of a point on the ground plane y = 0, with w = 1 so the
        // matrix translation applies.
        float[] point = new float[]{ tempX ,0f,tempY,1f};

        float[] transformPoint = new float[4];
        android.opengl.Matrix.multiplyMV(transformPoint, 0, mvpMatrix, 0, point, 0);
        MapRenderUtils.perspectiveDivide(transformPoint);

        PointF TPointF = new PointF();
        // NDC x from -1 to 1 maps to pixels 0 to width; y is flipped because NDC y grows upward
        // while screen y grows downward. Example: NDC (0.5, 0.5) on a 1000x2000 screen gives (750,
        // 500).
        TPointF.x = (transformPoint[0] + 1f) * 0.5f * screenWidth;
        TPointF.y = (1f - transformPoint[1]) * 0.5f * screenHeight;

        return TPointF;
    }

    /**
     * 计算点的转换
     *
     * @param pointX 点的X坐标
     * @param pointY 点的Y坐标
     * @param mvpMatrix 变换矩阵
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @param raised 是否允许平移
     * @return
     */
    public static PointF transformPoint(float pointX, float pointY, float[] mvpMatrix,
                                      int screenWidth, int screenHeight,boolean raised){
        // pointY becomes the z coordinate since the map lies in the x-z plane; unlike
        // transformScreenPoint, the inputs are used as they are, with no dimensionRatio or degree
        // offset.
        float[] point;
        if(raised){
            // When raised, the point is lifted to height MapConfig.storeHeight instead of lying on
            // the ground plane.
            point = new float[]{pointX,MapConfig.storeHeight,pointY,1f};
        }else{
            point = new float[]{pointX,0f,pointY,1f};
        }
        float[] transformPoint = new float[4];
        android.opengl.Matrix.multiplyMV(transformPoint, 0, mvpMatrix, 0, point, 0);
        MapRenderUtils.perspectiveDivide(transformPoint);

        PointF TPointF = new PointF();
        // Same NDC-to-pixel mapping as transformScreenPoint, with y flipped.
        TPointF.x = (transformPoint[0] + 1f) * 0.5f * screenWidth;
        TPointF.y = (1f - transformPoint[1]) * 0.5f * screenHeight;

        return TPointF;
    }

    /**
     * The screen pixel of a world point (x, z) at the overlay height, through projection times
     * view.
     */
    public static PointF projectToScreen(float x, float y, float[] viewMatrix, int screenWidth, int screenHeight, float[] projectionMatrix) {
        float[] viewProjection = new float[16];
        // multiplyMM with projection first and view second forms projection times view, so the
        // view matrix acts on the point first; swapping the operands gives a different matrix.
        android.opengl.Matrix.multiplyMM(viewProjection, 0, projectionMatrix, 0, viewMatrix, 0);
        return transformPoint(x, y, viewProjection, screenWidth, screenHeight, true);
    }

    /**
     * 屏幕坐标转换成标准坐标系
     *
     * @param x
     * @param y
     * @param isAutoPan
     * @param dimensionRatio
     * @param degree
     * @return
     */
    public static PointF toNormalizedDeviceCoords(float x, float y,boolean isAutoPan,float dimensionRatio,float degree){
        float tempX;
        float tempY;
        // These are the offsets transformScreenPoint uses, returned without projection;
        // getVisibleBounds applies the inverse, (v + offset) / 2 * dimensionRatio.
        if(isAutoPan){
            tempX = (x  / dimensionRatio) * 2f - 1f;
            tempY = (y  / dimensionRatio) * 2f - degree;
        }else{
            tempX = (x  / dimensionRatio) * 2f - degree;
            tempY = (y  / dimensionRatio) * 2f - 1f;
        }
        return new PointF(tempX,tempY);
    }

    /**
     * 计算全部点变换后的上、下、左、右边界点坐标
     *
     * @param left
     * @param right
     * @param top
     * @param bottom
     * @param matrix
     * @return 数组 0:最小X, 1:最大X, 2:最小Y, 3:最大Y
     */
    public static float[] getTransformedBounds(float left, float right, float top, float bottom, Matrix matrix){
        // Corners are interleaved x, y pairs: top-left, top-right, bottom-left, bottom-right.
        // Taking min and max over all four keeps the box correct under rotation: rotating
        // (0,0)-(2,1) by 90 degrees about the origin maps the corners to (0,0), (0,2), (-1,0),
        // (-1,2), giving {-1, 0, 0, 2}.
        float[] pointFArr = new float[]{left, top, right, top, left, bottom, right, bottom};
        matrix.mapPoints(pointFArr);
        float[] transX = new float[]{pointFArr[0], pointFArr[2], pointFArr[4], pointFArr[6]};
        float[] transY = new float[]{pointFArr[1], pointFArr[3], pointFArr[5], pointFArr[7]};
        float[] bounds = new float[]{minOfFour(transX), maxOfFour(transX), minOfFour(transY), maxOfFour(transY)};
        return bounds;
    }

    /**
     * NDC坐标系屏幕范围，转换成实际范围
     *
     * @param screenWidth
     * @param screenHeight
     * @param mvpMatrix
     * @param isAutoPan
     * @param dimensionRatio
     * @param degree
     * @return 数组：{minx,maxx,miny,maxy}
     */
    public static float[] getVisibleBounds(float screenWidth,float screenHeight,float[] mvpMatrix,
                                           boolean isAutoPan,float dimensionRatio,float degree){
        //左上角点的范围
        float ndcLeft = (0f / screenWidth) * 2f - 1f;
        // ndcLeft evaluates to -1 and ndcTop to 1; below, ndcRight is 1 and ndcBottom -1, so the
        // rays pass through the four screen corners whatever the nonzero screen size.
        float ndcTop = 1f - (0f / screenHeight) * 2f ;
        //右下角点的范围
        float ndcRight = (screenWidth / screenWidth) * 2f - 1f;
        float ndcBottom = 1f - (screenHeight / screenHeight) * 2f;

        // Each corner is unprojected through mvpMatrix into a ray and met with the plane through
        // the origin with normal (0,1,0), the ground plane y = 0. As the code pairs them, top
        // holds the top-left corner, left the bottom-left, right the top-right and bottom the
        // bottom-right.
        Ray ray = MapRenderUtils.unprojectRay(ndcLeft, ndcTop, mvpMatrix);
        Plane sPlane = new Plane(new Point(0f, 0f, 0f), new Vector(0f, 1f, 0f));
        Ray leftlRay = MapRenderUtils.unprojectRay(ndcLeft, ndcBottom, mvpMatrix);
        Plane leftfPlane = new Plane(new Point(0f, 0f, 0f), new Vector(0f, 1f, 0f));

        Ray rightRay = MapRenderUtils.unprojectRay(ndcRight, ndcTop, mvpMatrix);
        Plane rightPlane = new Plane(new Point(0f, 0f, 0f), new Vector(0f, 1f, 0f));
        Ray rightlRay = MapRenderUtils.unprojectRay(ndcRight, ndcBottom, mvpMatrix);
        Plane rightfPlane = new Plane(new Point(0f, 0f, 0f), new Vector(0f, 1f, 0f));

        //求面交点
        Point top = Geometry.intersect(ray, sPlane);
        Point left = Geometry.intersect(leftlRay, leftfPlane);

        Point right = Geometry.intersect(rightRay, rightPlane);
        Point bottom = Geometry.intersect(rightlRay, rightfPlane);
        // The hit x and z are converted back with the inverse of toNormalizedDeviceCoords, using
        // the same isAutoPan choice of which axis takes degree. Example with isAutoPan false,
        // degree 1, dimensionRatio 100: a hit at x 0, z 0.5 gives (50, 75).
        if(isAutoPan){
            top.x = (top.x + 1) / 2f * dimensionRatio;
            top.z = (top.z + degree) / 2f * dimensionRatio;

            left.x = (left.x + 1) / 2f * dimensionRatio;
            left.z = (left.z + degree) / 2f * dimensionRatio;

            right.x = (right.x + 1) / 2f * dimensionRatio;
            right.z = (right.z + degree) / 2f * dimensionRatio;

            bottom.x = (bottom.x + 1) / 2f * dimensionRatio;
            bottom.z = (bottom.z + degree) / 2f * dimensionRatio;
        }else{
            top.x = (top.x + degree) / 2f * dimensionRatio;
            top.z = (top.z + 1) / 2f * dimensionRatio;

            left.x = (left.x + degree) / 2f * dimensionRatio;
            left.z = (left.z + 1) / 2f * dimensionRatio;

            right.x = (right.x + degree) / 2f * dimensionRatio;
            right.z = (right.z + 1) / 2f * dimensionRatio;

            bottom.x = (bottom.x + degree) / 2f * dimensionRatio;
            bottom.z = (bottom.z + 1) / 2f * dimensionRatio;
        }
        // Min and max over the four corners give an axis-aligned box that encloses the visible
        // ground area, which under tilt or rotation need not be a rectangle.
        float[] bounds = new float[]{minOfFour(new float[]{top.x,left.x,right.x,bottom.x}),
                maxOfFour(new float[]{top.x,left.x,right.x,bottom.x}),
                minOfFour(new float[]{top.z,left.z,right.z,bottom.z}),
                maxOfFour(new float[]{top.z,left.z,right.z,bottom.z})};

        return bounds;
    }

    /**
     * 求数组前四个值中的最大值
     *
     * @param values
     * @return
     */
    public static float maxOfFour(float[] values){
        // Starting at -Float.MAX_VALUE lets any finite value replace it; only indices 0 to 3 are
        // read, so the array needs at least four elements and any beyond are ignored.
        float max = -Float.MAX_VALUE;
        for(int i = 0; i < 4;i++){
            if(values[i] > max){
                max = values[i];
            }
        }
        return max;
    }

    /**
     * 求数组前四个值中的最小值
     *
     * @param values
     * @return
     */
    public static float minOfFour(float[] values){
        // Mirror of maxOfFour: starts at Float.MAX_VALUE and reads only indices 0 to 3.
        float min = Float.MAX_VALUE;
        for(int i = 0; i < 4;i++){
            if(values[i] < min){
                min = values[i];
            }
        }
        return min;
    }

    /**
     *
     * @param point
     * @param polylines 折线点的集合，用于存储计算多边形之外的折线点
     * @param pointRadius
     * @return
     */
    public static List<List<PointF>> trimPolylinesAroundPoint(PointF point, List<List<PointF>> polylines, int pointRadius) {
        // For each polyline, finds the segment nearest its end that passes within pointRadius of
        // point and keeps the part from that hit to the polyline's end, starting with the hit
        // point; polylines are processed in order and each result is added only if nonempty.
        List<List<PointF>> trimPolylines = new ArrayList<>();
        boolean hasDistance = false;
        // cutIndex is declared outside the loop and never reset per polyline, unlike hasDistance.
        int cutIndex = -1;
        for (int i = 0; i < polylines.size(); i++) {
            hasDistance = false;
            List<PointF> polyline = polylines.get(i);
            List<PointF> trimPolyline = new ArrayList<>();
            // Segment j runs backward from vertex j to vertex j - 1, so the first hit found is the
            // one closest to the tail, and break stops at it.
            for (int j = polyline.size() - 1; j > 0; j--) {// 从折线末端向前查找
                PointF pS = polyline.get(j);
                PointF pE = polyline.get(j - 1);
                // 去掉端点相同的线段
                if (pS.x == pE.x && pS.y == pE.y) {
                    continue;
                }
                // a, b and c describe the line through pS and pE as ax + by + c = 0; a and b are
                // never both zero here because equal endpoints were skipped.
                float a = pE.y - pS.y;
                float b = pS.x - pE.x;
                float c = pE.x * pS.y - pS.x * pE.y;

                // Skips segments whose infinite line lies farther than pointRadius from point;
                // closeness to the segment itself is settled below.
                if ((float) (Math.abs(a * point.x + b * point.y + c) / Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2))) > pointRadius) {
                    continue;
                }
                // 计算垂足
                float x = (b * b * point.x - a * b * point.y - a * c) / (float) (Math.pow(b, 2) + Math.pow(a, 2));
                float y = (-a * b * point.x + a * a * point.y - b * c) / (float) (Math.pow(b, 2) + Math.pow(a, 2));

                // The computed foot can sit a rounding error off a vertical or horizontal segment,
                // so within 0.1 it is snapped onto it; otherwise the exact bounding-box test below
                // could miss. Example: pS (4,0), pE (0,0), point (2,1) give a 0, b 4, c 0, line
                // distance 1 and foot (2,0), which lies on the segment.
                double tolerance = 0.1;
                // 用这种笨方法规避精度问题
                if (pS.x == pE.x && Math.abs(pS.x - x) < tolerance)
                    x = pS.x;
                if (pS.y == pE.y && Math.abs(pS.y - y) < tolerance)
                    y = pS.y;

                // 垂足在线段上，则只用添加垂足
                if (Math.min(pS.x, pE.x) <= x && x <= Math.max(pS.x, pE.x) && Math.min(pS.y, pE.y) <= y && y <= Math.max(pS.y, pE.y)) {
                    trimPolyline.add(new PointF(x, y));
                    hasDistance = true;
                    // cutIndex = j keeps pS and every vertex after it, so the result runs from the
                    // foot to the polyline's end.
                    cutIndex = j;
                    break;// 一个折线只能被点击一次
                } else {
                    // The foot lies off the segment, so its ends are tested instead; pS, the end
                    // nearer the tail, is tried first.
                    float d1 = distance(point, pS);
                    float d2 = distance(point, pE);
                    // 添加线段端点
                    if (d1 < pointRadius) {
                        trimPolyline.add(pS);
                        hasDistance = true;
                        // pS has just been added, so the tail starts after it at j + 1; in the pE
                        // case below, the tail starts at pS, index j.
                        cutIndex = j + 1;
                        break;
                    }
                    // 添加线段端点
                    else if (d2 < pointRadius) {
                        trimPolyline.add(pE);
                        hasDistance = true;
                        cutIndex = j;
                        break;
                    }
                }
            }
            // 追加线段
            if (hasDistance) {
                // addAll copies the subList elements, so the result does not stay backed by the
                // input polyline.
                trimPolyline.addAll(polyline.subList(cutIndex, polyline.size()));
            } else if (cutIndex != -1) {
                // Because cutIndex keeps its value from earlier polylines, once any earlier
                // polyline has been cut a later one with no nearby segment is kept whole; before
                // the first cut such polylines are dropped.
                trimPolyline.addAll(polyline);
            }
            if (trimPolyline.size() > 0) {
                trimPolylines.add(trimPolyline);
            }
        }
        if (trimPolylines.size() > 0) {
            List<PointF> trimPolyline = trimPolylines.get(0);
            // Only the first result is checked: a two-point piece shorter than pointRadius loses
            // its second point and is left as a single point.
            if (trimPolyline != null && trimPolyline.size() == 2) {
                if (distance(trimPolyline.get(0), trimPolyline.get(1)) < pointRadius) {
                    trimPolyline.remove(1);
                }
            }
        }
        return trimPolylines;
    }

    /**
     * 求多边形的面积
     *
     * @param polygon 多边形点集合
     * @return 面积
     */
    public static float getPolygonArea(List<PointF> polygon) {
        if (polygon == null || polygon.size() < 3) {
            return 0;
        }
        // Shoelace formula: crossProduct from the origin expands to x_i*y_(i+1) - x_(i+1)*y_i, and
        // the last term wraps back to vertex 0. The sign follows the winding and is dropped; a 2x2
        // square sums to 8, giving area 4.
        PointF origin = new PointF(0, 0);
        float area = 0;
        for (int i = 0; i < polygon.size(); i++) {
            if (i == polygon.size() - 1) {
                area += crossProduct(origin, polygon.get(i), polygon.get(0));
            } else {
                area += crossProduct(origin, polygon.get(i), polygon.get(i + 1));
            }
        }
        if (area < 0) {
            area = -area;
        }
        return area / 2;
    }

    /**
     * 求两点连线上的虚线点
     *
     * @param length 第一个点到起点的距离
     * @param spacing 点之间的间距
     * @param pointF1 起点
     * @param pointF2 终点
     * @return 虚线点集合
     */
    public static List<PointF> getDashPoints(float length, float spacing, PointF pointF1, PointF pointF2) {
        List<PointF> points = new ArrayList<>();
        // Nonpositive length or spacing returns an empty list; a spacing of 0 would also keep the
        // loop below from ending.
        if (length <= 0 || spacing <= 0) {
            return points;
        }
        float x1 = pointF1.x;
        float y1 = pointF1.y;
        float x2 = pointF2.x;
        float y2 = pointF2.y;
        float totalLength = GeometryUtils.distance(x1, y1, x2, y2);
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;
        if (deltaX == 0 && deltaY == 0) {
            return points; // No dash
        }
        double dx;
        double dy;
        double offsetX;
        double offsetY;

        // Vertical and horizontal segments take exact steps without sin and cos, so their points
        // carry no trig rounding off the axis.
        if (deltaX == 0) {//竖线
            dx = 0;
            dy = (y2 > y1) ? spacing : -spacing;
            offsetX = 0;
            offsetY = (y2 > y1) ? length : -length;
        } else if (deltaY == 0) {//横线
            dx = (x2 > x1) ? spacing : -spacing;
            dy = 0;
            offsetX = (x2 > x1) ? length: -length;
            offsetY = 0;
        } else {
            double angle = Math.atan2(deltaY, deltaX);
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);

            dx = spacing * cos;
            dy = spacing * sin;

            offsetX = length * cos;
            offsetY = length * sin;
        }

        // Points sit at length, length + spacing, and so on from pointF1, strictly before
        // totalLength. Example: (0,0) to (10,0) with length 2 and spacing 3 gives x 2, 5 and 8,
        // since 11 passes the end; a length at or beyond the segment length gives no points.
        for (int i = 0; length + spacing * i < totalLength; i++) {
            float px = (float) (x1 + offsetX + dx * i);
            float py = (float) (y1 + offsetY + dy * i);
            points.add(new PointF(px, py));
        }
        return points;
    }

    /**
     * 求多边形的中心点
     *
     * @param polygon 多边形点集合
     * @return 中心点
     */
    public static PointF getPolygonCentroid(List<PointF> polygon) {
        // Lists with fewer than three vertices return null.
        if (CollectionUtils.isEmpty(polygon) || polygon.size() <= 2) {
            return null;
        }
        // s accumulates the signed shoelace sum, wrapping from the last vertex to vertex 0; area
        // keeps its sign, and the centroid sums below carry the same sign, so the division cancels
        // it for either winding.
        float s = 0;
        int n;
        for (n = 0; n < polygon.size() - 1; n++) {
            s += polygon.get(n).x * polygon.get(n + 1).y - polygon.get(n + 1).x * polygon.get(n).y;
        }
        s += polygon.get(n).x * polygon.get(0).y - polygon.get(0).x * polygon.get(n).y;
        double area = s / 2;

        float cx = 0, cy = 0;
        for (n = 0; n < polygon.size() - 1; n++) {
            float temp = polygon.get(n).x * polygon.get(n + 1).y - polygon.get(n + 1).x * polygon.get(n).y;
            cx += (polygon.get(n).x + polygon.get(n + 1).x) * temp;
            cy += (polygon.get(n).y + polygon.get(n + 1).y) * temp;
        }
        float temp = polygon.get(n).x * polygon.get(0).y - polygon.get(0).x * polygon.get(n).y;
        cx += (polygon.get(n).x + polygon.get(0).x) * temp;
        cy += (polygon.get(n).y + polygon.get(0).y) * temp;

        // Each edge adds (x_n + x_(n+1)) times its cross term, and the total is divided by 6A.
        // Square (0,0),(2,0),(2,2),(0,2): s 8, A 4, both sums 24, centroid (1,1).
        cx /= 6 * area;
        cy /= 6 * area;

        return new PointF(cx, cy);
    }

    /**
     * Cross product of firstPoint-to-secondPoint and secondPoint-to-thirdPoint, twice the signed
     * area of the triangle they form. A null second or third point contributes 0; firstPoint is
     * not checked.
     */
    private static float crossProduct(PointF firstPoint, PointF secondPoint, PointF thirdPoint) {
        if (secondPoint == null || thirdPoint == null) {
            return 0;
        }
        float s1 = secondPoint.x - firstPoint.x;
        float t1 = secondPoint.y - firstPoint.y;
        float s2 = thirdPoint.x - secondPoint.x;
        float t2 = thirdPoint.y - secondPoint.y;
        return s1 * t2 - s2 * t1;
    }
}
