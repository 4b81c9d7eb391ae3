/*
 * Turns flat map coordinates into normalized points and into a 3D extruded mesh for OpenGL
 * drawing. The triangulate overloads read an outline and a polygon from a MeshData or a GraphStore
 * and pass them to buildGeometry with a top and bottom height. buildGeometry fills one vertex
 * array with four copies of the outline, ear-clips the polygon into top and bottom triangles with
 * signedArea and isEar, builds side and line indices, and writes every buffer back to the same
 * object. If triangulation fails it only logs, and the object's buffers are left as they were.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.graphics.PointF;
import android.util.Log;

import com.draletor.DraleTor.map.sdk.config.MapConfig;
import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MeshData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MeshBuilder {

    /**
     * Smallest cross product isEar accepts as a left turn, so collinear or nearly collinear
     * corners are never clipped as ears.
     */
    public static float EPSILON = 0.0000000001f;

    // 坐标转换，跳过与前一点重复的点
    public static List<PointF> toPointList(float[] buff, float ratio) {
        // Reads buff as interleaved x,y pairs and scales each by ratio; e.g. [0,0, 0,0, 1,2] with
        // ratio 2 gives (0,0),(2,4). A trailing odd value is ignored because buff.length / 2
        // rounds down, and a null buffer gives an empty list.
        List<PointF> pointList = new ArrayList<>();
        if (null == buff) {
            return pointList;
        }

        for (int i = 0; i < buff.length / 2; i++) {
            // Compares raw pairs before scaling, so only a point equal to the one just before it
            // is dropped, not repeats further back.
            if (i > 0 && buff[2 * i] == buff[2 * i - 2]
                    && buff[2 * i + 1] == buff[2 * i - 1]) {
                continue;
            } else {
                pointList.add(new PointF(buff[2 * i] * ratio, buff[2 * i + 1] * ratio));
            }
        }
        return pointList;
    }

    /**
     * 将多边形进行归一化
     *
     * @param polygon    多边形
     * @param horizontal 是否为横屏
     * @param panRatio   归一化后的平移量
     * @param unitLength 最小尺寸
     * @param offsetX    归一化偏移
     * @param offsetY    归一化偏移
     */
    public static List<PointF> normalizePoints(List<PointF> polygon, float unitLength, boolean horizontal, float panRatio, float offsetX, float offsetY) {
        // 将缩放后的多边形进行归一化
        List<PointF> normalPolygon = new ArrayList<>();
        // A null polygon gives an empty list, not null.
        if (null == polygon) {
            return normalPolygon;
        }
        for (int i = 0; i < polygon.size(); i++) {
            if (horizontal) {
                // This maps [offset, offset+unitLength] to [-1, 1] on one axis and shifts the other
                // by panRatio. Example: x = offset + unitLength/2 gives 0.
                normalPolygon.add(new PointF((polygon.get(i).x - offsetX) / unitLength * 2 - 1, (polygon.get(i).y - offsetY) / unitLength * 2 - panRatio));
            } else {
                // Portrait case: x is shifted by panRatio and y is mapped to [-1, 1]; e.g. with
                // unitLength 100, offsetY 0, y = 100 gives 100/100*2 - 1 = 1.
                normalPolygon.add(new PointF((polygon.get(i).x - offsetX) / unitLength * 2 - panRatio, (polygon.get(i).y - offsetY) / unitLength * 2 - 1));
            }
        }
        return normalPolygon;
    }

    /**
     * 将点进行归一化
     *
     * @param point      点
     * @param horizontal 是否为横屏
     * @param panRatio   归一化后的平移量
     * @param unitLength 最小尺寸
     * @param offsetX    归一化偏移
     * @param offsetY    归一化偏移
     */
    public static PointF normalizePoint(PointF point, float unitLength, boolean horizontal, float panRatio, float offsetX, float offsetY) {
        PointF normalPoint = null;
        // Unlike normalizePoints, a null point gives null.
        if (null == point) {
            return normalPoint;
        }

        if (horizontal) {
            normalPoint = new PointF((point.x - offsetX) / unitLength * 2 - 1, (point.y - offsetY) / unitLength * 2 - panRatio);
        } else {
            normalPoint = new PointF((point.x - offsetX) / unitLength * 2 - panRatio, (point.y - offsetY) / unitLength * 2 - 1);
        }

        return normalPoint;
    }

    /**
     * Shoelace formula over the closed ring, pairing each point with the one before it. For
     * (0,0),(1,0),(1,1),(0,1) the terms are 0,0,1,1, giving area 1; the sign is positive for
     * counterclockwise order in y-up axes and negative for clockwise.
     */
    private static float signedArea(List<PointF> contour) {
        float area = 0.0f;
        for (int p = contour.size() - 1, q = 0; q < contour.size(); p = q++)
            area += contour.get(p).x * contour.get(q).y
                    - contour.get(q).x * contour.get(p).y;
        return area * 0.5f;
    }

    /**
     * u, v and w are positions in the vectors array, which maps to contour indices, and n is the
     * count still unclipped. The corner is an ear only if it turns left and no other remaining
     * point lies inside or on the triangle.
     */
    private static boolean isEar(List<PointF> contour, int u, int v, int w, int n,
                                 int[] vectors) {
        float ux, uy, vx, vy, wx, wy, px, py;

        ux = contour.get(vectors[u]).x;
        uy = contour.get(vectors[u]).y;

        vx = contour.get(vectors[v]).x;
        vy = contour.get(vectors[v]).y;

        wx = contour.get(vectors[w]).x;
        wy = contour.get(vectors[w]).y;

        float abx = vx - ux;
        float aby = vy - uy;
        float acx = wx - ux;
        float acy = wy - uy;

        // The cross product of u→v and u→w is at least EPSILON only when the corner is convex for
        // the counterclockwise order buildGeometry sets up.
        if (EPSILON > (abx * acy - aby * acx))
            return false;

        // Point-in-triangle test: p is inside when it lies on the left of or on all three edges
        // v→w, w→u and u→v.
        for (int p = 0; p < n; p++) {
            if ((p == u) || (p == v) || (p == w))
                continue;

            px = contour.get(vectors[p]).x;
            py = contour.get(vectors[p]).y;

            float ax;
            float ay;
            float bx;
            float by;
            float cx;
            float cy;

            ax = wx - vx;
            ay = wy - vy;
            bx = ux - wx;
            by = uy - wy;
            cx = vx - ux;
            cy = vy - uy;

            float apx = px - ux;
            float apy = py - uy;
            float bpx = px - vx;
            float bpy = py - vy;
            float cpx = px - wx;
            float cpy = py - wy;

            float aCROSSbp = ax * bpy - ay * bpx;
            float cCROSSap = cx * apy - cy * apx;
            float bCROSScp = bx * cpy - by * cpx;

            // Points exactly on an edge count as inside, so a corner touching another vertex is
            // not clipped.
            if ((aCROSSbp >= 0.0f) && (bCROSScp >= 0.0f) && (cCROSSap >= 0.0f))
                return false;
        }
        return true;
    }

    /**
     * 将地图的顶点和索引信息存储下来
     *
     * @param meshData 包含地图结构数据的对象
     */
    public static void triangulate(MeshData meshData) {

        // For MeshData, the top face is placed at outlineHeight and the bottom at 0. GraphStore
        // uses storeHeight and outlineHeight instead.
        buildGeometry(meshData, null, MapConfig.outlineHeight, 0.0f);

    }

    /**
     * 将地图的顶点和索引信息存储下来
     *
     * @param store    包含地图结构数据的对象
     */
    public static void triangulate(GraphStore store) {

        buildGeometry(null, store, MapConfig.storeHeight, MapConfig.outlineHeight);

    }

    /**
     * 将轮廓点三角化
     *
     * @param meshData     包含地图结构数据的对象
     * @param store        图元实体
     * @param topY         顶面顶点的 Y 坐标
     * @param bottomY      底面顶点的 Y 坐标
     */
    private static void buildGeometry(MeshData meshData, GraphStore store, float topY, float bottomY) {

        // 轮廓
        List<PointF> outlines = null;
        // 顶点坐标
        List<PointF> vertices = null;

        if (meshData != null) {
            outlines = meshData.getOutlines();
            vertices = meshData.getVertices();
        } else if (store != null) {
            outlines = store.getPoint3DList();
            vertices = store.getPointList();
        }

        // 创建顶点缓冲区
        float[] vertexArray = new float[outlines.size() * 3 * 2 * 2];
        // 当前顶点数组下标
        int index = 0;
        // 当前底面顶点数组下标
        int bottomIndex = outlines.size() * 3;

        // 将轮廓点坐标放入顶点数组中
        int outLineSize = outlines.size();
        // The vertex array holds four blocks of one vertex per outline point: top copy from vertex
        // 0, bottom copy from vertex N (bottomIndex), a second top copy from 2N (borderIndex) and
        // a second bottom copy from 3N (lineIndex). With N = 4 they start at floats 0, 12, 24 and
        // 36.
        int borderIndex = outLineSize * 3 * 2;
        int lineIndex = outLineSize * 3 * 3;
        for (int i = 0; i < outlines.size(); i++) {
            vertexArray[index++] = outlines.get(i).x;
            vertexArray[index++] = topY;
            vertexArray[index++] = outlines.get(i).y;

            vertexArray[bottomIndex++] = outlines.get(i).x;
            vertexArray[bottomIndex++] = bottomY;
            vertexArray[bottomIndex++] = outlines.get(i).y;

            vertexArray[borderIndex++] = outlines.get(i).x;
            vertexArray[borderIndex++] = topY;
            vertexArray[borderIndex++] = outlines.get(i).y;

            vertexArray[lineIndex++] = outlines.get(i).x;
            vertexArray[lineIndex++] = bottomY;
            vertexArray[lineIndex++] = outlines.get(i).y;
        }


        int n = vertices.size();
        List<PointF> contour = vertices;

        // A polygon that repeats its first point at the end is treated as open, so the closing
        // point is not triangulated twice.
        if (n > 0 && (contour.get(contour.size() - 1).x) == contour.get(0).x
                && (contour.get(contour.size() - 1).y) == (contour.get(0).y))
            n--;

        List<List<Short>> ind = null;
        List<Short> indices = new ArrayList<>();
        List<Short> bottomIndices = new ArrayList<>();


        // With fewer than three points ind stays null and the method logs and returns below.
        if (n >= 3) {
            ind = new ArrayList<>();
            int[] V = new int[n];
            // V lists the contour indices in counterclockwise order: as-is for positive area,
            // reversed otherwise, because isEar only accepts left turns.
            if (0.0f < MeshBuilder.signedArea(contour)) {
                for (int v = 0; v < n; v++)
                    V[v] = v;
            } else {
                for (int v = 0; v < n; v++)
                    V[v] = (n - 1) - v;
            }

            int nv = n;

            // Gives up after 2 * nv steps without finding an ear, which stops the loop on polygons
            // it cannot clip; count is reset after each ear.
            int count = 2 * nv;
            for (int u = nv - 1; nv > 2; ) {
                if ((count--) <= 0) {
                    ind = null;
                    break;
                }

                int v, w;
                // Picks three consecutive remaining corners with wrap-around; e.g. nv = 5 and u =
                // 4 give v = 4, u = 0, w = 1, and the middle one, u, is the candidate ear.
                v = u;
                if (nv <= (v))
                    v = 0;
                u = v + 1;

                if (nv <= u)
                    u = 0;

                w = u + 1;

                if (nv <= w)
                    w = 0;

                if (MeshBuilder.isEar(contour, v, u, w, nv, V)) {
                    int a, b, c, s, t;

                    a = V[v];
                    b = V[u];
                    c = V[w];

                    indices.add((short) a);
                    indices.add((short) b);
                    indices.add((short) c);

                    // Each bottom index is the top index shifted by the vertex count, pointing at
                    // the same point's copy at bottomY.
                    bottomIndices.add((short) (a + vertices.size()));
                    bottomIndices.add((short) (b + vertices.size()));
                    bottomIndices.add((short) (c + vertices.size()));


                    // Removes the clipped middle corner from V by shifting the later entries down
                    // one place.
                    for (s = u, t = u + 1; t < nv; s++, t++)
                        V[s] = V[t];

                    nv--;

                    count = 2 * nv;
                }
            }

            if (ind != null) {
                ind.add(indices);
                ind.add(bottomIndices);
            }
        }

        List<List<Short>> finalInd = ind;
        // Failure leaves the target object's buffers untouched.
        if (finalInd == null || finalInd.size() < 2) {
            Log.e("pressData", "pressData: 拆分三角形失败" + Arrays.toString(vertices.toArray()));
            return;
        }
        // 顶面索引
        short[] indexArrayT = new short[finalInd.get(0).size()];
        // 底面索引
        short[] indexArrayB = new short[finalInd.get(1).size()];
        // 侧面索引
        short[] indexArrayS = new short[outlines.size() * 6];
        short[] indexArrayOL = new short[outlines.size()];
        short[] indexArrayIL = new short[outlines.size()];
        // Both branches copy the top and bottom lists element by element into their arrays.
        if (finalInd.get(0).size() == finalInd.get(1).size()) {
            for (int i = 0; i < finalInd.get(0).size(); i++) {
                indexArrayT[i] = finalInd.get(0).get(i);
                indexArrayB[i] = finalInd.get(1).get(i);
            }
        } else {
            for (int i = 0; i < finalInd.get(0).size(); i++) {
                indexArrayT[i] = finalInd.get(0).get(i);
            }
            for (int i = 0; i < finalInd.get(1).size(); i++) {
                indexArrayB[i] = finalInd.get(1).get(i);
            }
        }

        for (int i = 0; i < outlines.size(); i++) {
            int startB;
            if (i < outlines.size() - 1) {
                // Even i builds its quad from the second top and bottom blocks (i + 2N and i +
                // 3N), odd i from the first (i and i + N). With N = 4, i = 0 gives 8,12,13 and
                // 8,9,13. The last point starts no quad, so its six entries keep their default of
                // zero.
                if (i % 2 == 0) {
                    startB = i + outlines.size() * 2;
                } else {
                    startB = i;
                }
                indexArrayS[6 * i] = (short) (startB);
                indexArrayS[6 * i + 1] = (short) (startB + outlines.size());
                indexArrayS[6 * i + 2] = (short) (startB + outlines.size() + 1);
                indexArrayS[6 * i + 3] = (short) (startB);
                indexArrayS[6 * i + 4] = (short) (startB + 1);
                indexArrayS[6 * i + 5] = (short) (startB + outlines.size() + 1);
            }
            // OL points at the bottom-block copy of each outline point and IL at the top-block
            // copy.
            indexArrayOL[i] = (short) (i + outlines.size());
            indexArrayIL[i] = (short) i;
        }

        // 存储结构数据
        if (meshData != null) {
            // MeshData receives only the top line indices; the triangle count stored for either
            // target is the number of top indices, three per triangle.
            meshData.setVertexBuffer(vertexArray);
            meshData.setTopIndexBuffer(indexArrayT);
            meshData.setBottomIndexBuffer(indexArrayB);
            meshData.setSideIndexBuffer(indexArrayS);
            meshData.setLineIndexBuffer(indexArrayIL);
            meshData.setTriangleIndexCount(ind.get(0).size());
        } else if (store != null) {
            store.setVertex(vertexArray);
            store.setTopIndex(indexArrayT);
            store.setBottomIndex(indexArrayB);
            store.setSideIndex(indexArrayS);
            store.setLineIndex2D(indexArrayOL);
            store.setLineIndex3D(indexArrayIL);
            store.setTriangleNum(ind.get(0).size());
        }

    }


}
