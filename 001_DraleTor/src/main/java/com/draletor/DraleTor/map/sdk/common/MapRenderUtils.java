/*
 * Static helpers that prepare map geometry for OpenGL ES drawing and picking. Polygon outlines are
 * cut into triangles by ear clipping, and style fields marked unset are filled from fallbacks.
 * Each object also gets per-vertex RGBA arrays and a vertex array object per index buffer. The
 * color steps (applyMaterials, applyDefaults) store arrays on GraphStore or MeshData objects, and
 * buildOverlayGroups and cacheStore later read those arrays into VertexBuffer and IndexBuffer
 * objects, so the color step has to run first. Calls that reach uploadVertexArray issue GL
 * commands, so they need a current GL context on the calling thread.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import com.draletor.DraleTor.map.sdk.domain.GraphStore;
import com.draletor.DraleTor.map.sdk.domain.MapElement;
import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.MeshData;
import com.draletor.DraleTor.map.sdk.domain.graph.AreaStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.BorderStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.FrameGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.LineGraph;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyle;
import com.draletor.DraleTor.map.sdk.domain.graph.ObjectStyleGroup;
import com.draletor.DraleTor.map.sdk.domain.graph.OutLineElement;
import com.draletor.DraleTor.map.sdk.domain.graph.PathAreaElement;
import com.draletor.DraleTor.map.sdk.domain.graph.RiverAreaElement;
import com.draletor.DraleTor.map.sdk.domain.overlayData.Geometry;
import com.draletor.DraleTor.map.sdk.enums.GraphConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MapRenderUtils {


    /**
     * Threshold for the ear test in isEar: a candidate triangle whose cross product at its first
     * corner is below this value is treated as clockwise or degenerate and is rejected. The field
     * is public and mutable, so changing it affects every later triangulate call.
     */
    public static float epsilon = 1e-10f;


    //这个函数用于返回多边形的有向面积，它的绝对值是多边形的面积。
    private static float signedArea(List<PointF> list) {
        // Shoelace sum over edges (previous vertex, current vertex), with wrap-around through (i +
        // size - 1) % size. Example: square (0,0),(1,0),(1,1),(0,1) gives terms 0, 0, 1, 1, so the
        // result is 2 * 0.5 = 1, positive for counter-clockwise order. A repeated closing point
        // adds a zero term, so closed and open contours give the same area.
        float signedArea = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int index1 = (i + size - 1) % size;
            int index2 = i;
            signedArea += (list.get(index1).x * list.get(index2).y - list.get(index2).x * list.get(index1).y);
        }
        return (signedArea * 0.5f);
    }

    //这个函数用于判断三角形ABC是否为凸的耳朵，即没有其他顶点落在三角形内。
    private static boolean isEar(List<PointF> contour, int index1, int index2, int index3, int size, int[] indices) {
        // index1..index3 are positions in indices, not contour indices, and size is the count of
        // vertices still remaining. The triangle is A = indices[index1], B = indices[index2], C =
        // indices[index3].
        float aX, aY, bX, bY, cX, cY;
        aX = contour.get(indices[index1]).x;
        aY = contour.get(indices[index1]).y;
        bX = contour.get(indices[index2]).x;
        bY = contour.get(indices[index2]).y;
        cX = contour.get(indices[index3]).x;
        cY = contour.get(indices[index3]).y;
        // Cross product of AB and AC. Anything below epsilon means a clockwise turn or a nearly
        // collinear corner, and neither can be clipped as an ear.
        if (epsilon > (((bX - aX) * (cY - aY)) - ((bY - aY) * (cX - aX)))) {
            return false;
        }
        // Scans the remaining vertices only. A point on the inner side of, or exactly on, all
        // three edges rejects the ear, so a duplicate of a triangle corner also blocks it.
        for (int p = 0; p < size; p++) {
            if ((p == index1) || (p == index2) || (p == index3)) {
                continue;
            }
            float pX = contour.get(indices[p]).x;
            float pY = contour.get(indices[p]).y;
            if (((((cX - bX) * (pY - bY)) - ((cY - bY) * (pX - bX))) >= 0) &&
                    ((((aX - cX) * (pY - cY)) - ((aY - cY) * (pX - cX))) >= 0) &&
                    ((((bX - aX) * (pY - aY)) - ((bY - aY) * (pX - aX))) >= 0)) {
                return false;
            }
        }
        return true;
    }

    //该函数用于将多边形剖分成三角形
    public static List<List<Short>> triangulate(List<PointF> contour) {
        //判断边缘点是否闭合，后面实现剖分时，只考虑开放的坐标集合，因此做了去重处理
        int size = contour.size();
        // The closure check reads the first and last points, so the contour must hold at least one
        // point. When they match, the duplicate closing point is dropped from the working size,
        // but contour.size() is still used for the offset below.
        if (contour.get(contour.size() - 1).x == contour.get(0).x
                && contour.get(contour.size() - 1).y == contour.get(0).y) {
            size -= 1;
        }

        // On success, the result holds two lists: the triangle indices into contour, then the same
        // triangles with each index raised by contour.size(). Each index is cast to short, so the
        // indices and their offsets must stay within 32767 or they wrap negative.
        List<List<Short>> result = new ArrayList<>();


        /* allocate and initialize list of Vertices in polygon */
        /* we want a counter-clockwise polygon in V */

        List<Short> triangles = new ArrayList<>();
        List<Short> offsetTriangles = new ArrayList<>();
        // Fewer than three distinct points cannot form a triangle, so null is returned rather than
        // an empty result.
        if (size < 3)
            return null;

        // V maps working positions to contour indices. Clipped vertices are removed from V, so the
        // ear test and the output always go through this map.
        int[] V = new int[size];

        /* we want a counter-clockwise polygon in V */

        if (0.0f < signedArea(contour)) {
            // Positive area keeps the order as given. Zero or negative area fills V in reverse, so
            // the ear test, which accepts only counter-clockwise corners, sees counter-clockwise
            // input in every case.
            for (int v = 0; v < size; v++)
                V[v] = v;
        } else {
            for (int v = 0; v < size; v++)
                V[v] = (size - 1) - v;
        }

        int nv = size;

        /*  remove nv-2 Vertices, creating 1 triangle every time */
        int count = 2 * nv; /* error detection */

        // Each pass tests one corner and advances by one vertex. v starts at nv - 1, so the first
        // candidate is (V[nv-1], V[0], V[1]). Every pass without a clip uses up one unit of count.
        // If 2 * nv passes go by without an ear, the polygon is taken as non-simple and null is
        // returned.
        for (int v = nv - 1; nv > 2; ) {
            /* if we loop, it is probably a non-simple polygon */
            if (0 >= (count--)) {
                //** Triangulate: ERROR - probable bad polygon!
                return null;
            }

            /* three consecutive vertices in current polygon, <u,v,w> */
            int u = v;
            // Wrap-around: after a clip nv shrinks, so a leftover v can equal nv and is sent back
            // to 0.
            if (nv <= u)
                u = 0;     /* previous */
            v = u + 1;

            if (nv <= v)
                v = 0;     /* new v    */
            int w = v + 1;

            if (nv <= w)
                w = 0;     /* next     */
            // Trace with the square above (closed or open): V = [0,1,2,3], and the first test is
            // (3,0,1), which is an ear. It outputs 3,0,1, and V becomes [1,2,3]. The next pass
            // outputs 1,2,3, and the loop ends at nv = 2.
            if (isEar(contour, u, v, w, nv, V)) {
                int vertexA, vertexB, vertexC, s, t;

                /* true names of the vertices */
                vertexA = V[u];
                vertexB = V[v];
                vertexC = V[w];

                /* output Triangle */
                triangles.add((short) vertexA);
                triangles.add((short) vertexB);
                triangles.add((short) vertexC);

                // The offset uses the full contour.size(), closing duplicate included. A closed
                // 5-point square gives offsets of 5, so triangle 3,0,1 also appears as 8,5,6.
                offsetTriangles.add((short) (vertexA + contour.size()));
                offsetTriangles.add((short) (vertexB + contour.size()));
                offsetTriangles.add((short) (vertexC + contour.size()));

                /* remove v from remaining polygon */
                for (s = v, t = v + 1; t < nv; s++, t++) {
                    V[s] = V[t];
                }
                nv--;

                /* resest error detection counter */
                count = 2 * nv;
            }
        }
        result.add(triangles);
        result.add(offsetTriangles);
        return result;
    }


    /**
     * Returns null for an empty list. Otherwise, the map holds a key only for kinds that actually
     * occur.
     */
    public static Map<GraphConfig, List<MapElement>> buildOverlayGroups(List<MeshData> dataList, ShaderProgram shaderProgram) {
        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        Map<GraphConfig, List<MapElement>> result = new HashMap<>();
        List<MapElement> outLineElements = null;
        List<MapElement> blankAreaElements = null;
        List<MapElement> publicAreaElements = null;
        List<MapElement> riverAreaElements = null;
        List<MapElement> pathAreaElements = null;
        for (int i = 0; i < dataList.size(); i++) {
            MeshData data = dataList.get(i);
            // The render data and its vertex array objects are built before the kind is resolved.
            // An element whose kind resolves to null, or to a kind outside the five cases, still
            // gets its GL objects but is not put into the result.
            MapElement element = buildRenderData(data, null, shaderProgram);
            element.setTriangleIndexCount(data.getTriangleIndexCount());
            element.setOutlinePointCount(data.getVertices().size());
            GraphConfig type = GraphConfigResolver.resolve(data.getKind());
            if (type != null) {
                switch (type) {
                    case OutLine: {
                        // Each per-kind list is created and put into the map the first time that
                        // kind occurs. Later elements of the same kind are appended to the same
                        // list.
                        if (outLineElements == null) {
                            outLineElements = new ArrayList<>();
                            result.put(type, outLineElements);
                        }
                        outLineElements.add(element);
                        break;
                    }
                    case BlankArea: {
                        if (blankAreaElements == null) {
                            blankAreaElements = new ArrayList<>();
                            result.put(type, blankAreaElements);
                        }
                        blankAreaElements.add(element);
                        break;
                    }
                    case PublicArea: {
                        if (publicAreaElements == null) {
                            publicAreaElements = new ArrayList<>();
                            result.put(type, publicAreaElements);
                        }
                        publicAreaElements.add(element);
                        break;
                    }
                    case RiverArea: {
                        if (riverAreaElements == null) {
                            riverAreaElements = new ArrayList<>();
                            result.put(type, riverAreaElements);
                        }
                        riverAreaElements.add(element);
                        break;
                    }
                    case PathArea: {
                        if (pathAreaElements == null) {
                            pathAreaElements = new ArrayList<>();
                            result.put(type, pathAreaElements);
                        }
                        pathAreaElements.add(element);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static void cacheStore(GraphStore store, ShaderProgram shaderProgram, Map<Integer, MapElement> cache) {
        if (store == null) {
            return;
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        // GL objects are created once per store id. Later calls with an id already present leave
        // the cached element as it is.
        if (!cache.containsKey(store.getId())) {
            MapElement element = buildRenderData(null, store, shaderProgram);
            element.setTriangleIndexCount(store.getTriangleNum());
            element.setOutlinePointCount(store.getPointList().size());
            cache.put(store.getId(), element);
        }
    }


    /**
     * 将第二图层或图层的材质和默认材质融合后应用到对象中
     *
     * @param graphStoreList 要着色的对象
     * @param overlay        材质来源
     */
    public static void applyMaterials(List<GraphStore> graphStoreList, MapOverlay overlay) {
        if (CollectionUtils.isEmpty(graphStoreList)) {
            return;
        }

        // overlay and both of its style groups are read before the loop, so they must be non-null
        // when the list is not empty.
        ObjectStyleGroup secondStyles = overlay.getSecondShape();
        ObjectStyle secondDefaultStyle = secondStyles.getDefaultStyle();
        Map<String, ObjectStyle> secondTypeStyles = secondStyles.getTypeStyles();
        Map<Integer, ObjectStyle> secondIdStyles = secondStyles.getIdStyles();

        ObjectStyleGroup styles = overlay.getShape();
        ObjectStyle defaultStyle = styles.getDefaultStyle();
        Map<String, ObjectStyle> typeStyles = styles.getTypeStyles();
        Map<Integer, ObjectStyle> idStyles = styles.getIdStyles();

        for (int i = 0; i < graphStoreList.size(); i++) {
            GraphStore store = graphStoreList.get(i);
            ObjectStyle style = null;
            ObjectStyle typeStyle = null;
            // Fallback order, most specific first: id style, then type style, then the group
            // default. Schema stores read every level from the second style group, and other
            // stores read from the main group.
            ObjectStyle appliedStyle = defaultStyle;
            if (store.isSchema()) {
                if (!CollectionUtils.isEmpty(secondIdStyles) && secondIdStyles.containsKey(store.getId())) {
                    style = secondIdStyles.get(store.getId());
                }
                if (!CollectionUtils.isEmpty(secondTypeStyles) && secondTypeStyles.containsKey(store.getsType())) {
                    typeStyle = secondTypeStyles.get(store.getsType());
                }
                appliedStyle = secondDefaultStyle;
            } else {
                if (!CollectionUtils.isEmpty(idStyles) && idStyles.containsKey(store.getId())) {
                    style = idStyles.get(store.getId());
                }
                if (!CollectionUtils.isEmpty(typeStyles) && typeStyles.containsKey(store.getsType())) {
                    typeStyle = typeStyles.get(store.getsType());
                }
            }
            // Merges run from most to least specific. Unset fields of the id style are filled
            // first from the type style, then from the default. mergeMaterial writes into these
            // objects, so the overlay's id and type styles keep the filled-in values for later
            // stores and later calls.
            if (style != null) {
                if (typeStyle != null) {
                    mergeMaterial(style, typeStyle);
                }
                mergeMaterial(style, appliedStyle);
                appliedStyle = style;
            } else if (typeStyle != null) {
                mergeMaterial(typeStyle, appliedStyle);
                appliedStyle = typeStyle;
            }
            // Builds the color arrays for this store from the final style: fill color, alpha, line
            // color and highlight color, in that order.
            fillColors(null, store, appliedStyle.getFillColor(), appliedStyle.getAlpha(), appliedStyle.getLineColor(), appliedStyle.getHighlightColor());
        }
    }


    /**
     * Fills only the fields of style that still hold the unset marker: Integer.MAX_VALUE for
     * colors and alpha, null for the line type, and Integer.MAX_VALUE cast to float for the line
     * width. Values already set always win over materialStyle.
     */
    private static void mergeMaterial(ObjectStyle style, ObjectStyle materialStyle) {
        if (style.getAlpha() == Integer.MAX_VALUE) {
            style.setAlpha(materialStyle.getAlpha());
        }
        if (style.getFillColor() == Integer.MAX_VALUE) {
            style.setFillColor(materialStyle.getFillColor());
        }
        if (style.getHighlightColor() == Integer.MAX_VALUE) {
            style.setHighlightColor(materialStyle.getHighlightColor());
        }
        if (style.getLineColor() == Integer.MAX_VALUE) {
            style.setLineColor(materialStyle.getLineColor());
        }
        if (style.getLineType() == null) {
            style.setLineType(materialStyle.getLineType());
        }
        if (style.getLineWidth() == (float) Integer.MAX_VALUE) {
            style.setLineWidth(materialStyle.getLineWidth());
        }
    }

    /**
     * Reads from meshData if it is non-null, and otherwise from graphStore. Mesh data has one
     * outline index and no highlight colors, while store data has flat and raised outline indices
     * plus highlight colors. Index buffers are wrapped before uploadVertexArray runs, which puts a
     * vertex array object name in place of each buffer id.
     */
    private static MapElement buildRenderData(MeshData meshData, GraphStore graphStore, ShaderProgram shaderProgram) {
        MapElement element = new MapElement();
        if (meshData != null) {
            if (meshData.getVertexBuffer() != null) {
                element.setPoints(new VertexBuffer(meshData.getVertexBuffer()));
            }
            if (meshData.getTopIndexBuffer() != null) {
                element.setTopIndex(new IndexBuffer(meshData.getTopIndexBuffer()));
            }
            if (meshData.getBottomIndexBuffer() != null) {
                element.setBottomIndex(new IndexBuffer(meshData.getBottomIndexBuffer()));
            }
            if (meshData.getSideIndexBuffer() != null) {
                element.setSideIndex(new IndexBuffer(meshData.getSideIndexBuffer()));
            }
            if (meshData.getLineIndexBuffer() != null) {
                element.setOutlineIndex(new IndexBuffer(meshData.getLineIndexBuffer()));
            }
            if (meshData.getFillColorBuffer() != null) {
                element.setFillColors(new VertexBuffer(meshData.getFillColorBuffer()));
            }
            if (meshData.getLineColorBuffer() != null) {
                element.setLineColors(new VertexBuffer(meshData.getLineColorBuffer()));
            }
            if (meshData.getDiffuseBuffer() != null) {
                element.setDiffuse(new VertexBuffer(meshData.getDiffuseBuffer()));
            }
            //为各索引缓冲区创建VAO
            uploadVertexArray(element.getTopIndex(), element.getPoints(), element.getFillColors(), null, null, null, shaderProgram);
            uploadVertexArray(element.getBottomIndex(), element.getPoints(), element.getFillColors(), null, null, null, shaderProgram);
            uploadVertexArray(element.getSideIndex(), element.getPoints(), element.getFillColors(), element.getDiffuse(), null, null, shaderProgram);
            uploadVertexArray(element.getOutlineIndex(), element.getPoints(), null, null, null, element.getLineColors(), shaderProgram);
        } else if (graphStore != null) {
            if (graphStore.getVertex() != null) {
                element.setPoints(new VertexBuffer(graphStore.getVertex()));
            }
            if (graphStore.getTopIndex() != null) {
                element.setTopIndex(new IndexBuffer(graphStore.getTopIndex()));
            }
            if (graphStore.getBottomIndex() != null) {
                element.setBottomIndex(new IndexBuffer(graphStore.getBottomIndex()));
            }
            if (graphStore.getSideIndex() != null) {
                element.setSideIndex(new IndexBuffer(graphStore.getSideIndex()));
            }
            if (graphStore.getLineIndex2D() != null) {
                element.setFlatOutlineIndex(new IndexBuffer(graphStore.getLineIndex2D()));
            }
            if (graphStore.getLineIndex3D() != null) {
                element.setRaisedOutlineIndex(new IndexBuffer(graphStore.getLineIndex3D()));
            }
            if (graphStore.getColorVertex() != null) {
                element.setFillColors(new VertexBuffer(graphStore.getColorVertex()));
            }
            if (graphStore.getLineColorVertex() != null) {
                element.setLineColors(new VertexBuffer(graphStore.getLineColorVertex()));
            }
            if (graphStore.getHighColorVertex() != null) {
                element.setHighlightColors(new VertexBuffer(graphStore.getHighColorVertex()));
            }
            if (graphStore.getDiffuseVertex() != null) {
                element.setDiffuse(new VertexBuffer(graphStore.getDiffuseVertex()));
            }

            //为各索引缓冲区创建VAO
            uploadVertexArray(element.getTopIndex(), element.getPoints(), element.getFillColors(), null, element.getHighlightColors(), null, shaderProgram);
            uploadVertexArray(element.getBottomIndex(), element.getPoints(), element.getFillColors(), null, element.getHighlightColors(), null, shaderProgram);
            uploadVertexArray(element.getSideIndex(), element.getPoints(), element.getFillColors(), element.getDiffuse(), element.getHighlightColors(), null, shaderProgram);
            uploadVertexArray(element.getFlatOutlineIndex(), element.getPoints(), null, null, null, element.getLineColors(), shaderProgram);
            uploadVertexArray(element.getRaisedOutlineIndex(), element.getPoints(), null, null, null, element.getLineColors(), shaderProgram);
        }
        return element;
    }


    /**
     * 绑定到VertexArrayObject.
     *
     * @param indexArrayBuffer   顶点索引
     * @param vertexArrayBuffer  坐标
     * @param fillColorData      颜色
     * @param diffuseData        着色
     * @param highColorArrayData 高亮颜色
     * @param lineColorData      颜色
     * @param shaderProgram      Shader
     */

    private static void uploadVertexArray(IndexBuffer indexArrayBuffer, VertexBuffer vertexArrayBuffer,
                                          VertexBuffer fillColorData, VertexBuffer diffuseData, VertexBuffer highColorArrayData, VertexBuffer lineColorData, ShaderProgram shaderProgram) {
        // Without an index buffer or positions there is nothing to draw, so no vertex array object
        // is created.
        if (indexArrayBuffer == null || vertexArrayBuffer == null) {
            return;
        }
        int[] vertexArrays = new int[1];
        GLES30.glGenVertexArrays(1, vertexArrays, 0);
        //生成Vao，并绑定上
        if (vertexArrays[0] == 0) {
            Log.d("Utils", "创建新的 vertexArrays 失败");
        }
        GLES30.glBindVertexArray(vertexArrays[0]);
        // Attribute bindings are recorded into the bound vertex array object. Positions are passed
        // with 3 components and each RGBA color set with 4, which matches the 4-float blocks that
        // fillColors writes.
        vertexArrayBuffer.bindAttribute(0, shaderProgram.positionLocation, 3, 0);
        if (fillColorData != null) {
            fillColorData.bindAttribute(0, shaderProgram.colorLocation, 4, 0);
        }
        if (lineColorData != null) {
            // The line color feeds the same shader location as fillColorData. If both are
            // given, this later binding is the one that stays.
            lineColorData.bindAttribute(0, shaderProgram.colorLocation, 4, 0);
        }
        if (highColorArrayData != null) {
            highColorArrayData.bindAttribute(0, shaderProgram.highColorLocation, 4, 0);
        }
        if (diffuseData != null) {
            diffuseData.bindAttribute(0, shaderProgram.diffuseLocation, 4, 0);
        }
        // 索引Buffer绑定
        int oldBufferId = indexArrayBuffer.getBufferId();
        // The element array binding is part of vertex array object state, so it has to be made
        // while the object is still bound, before glBindVertexArray(0).
        GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexArrayBuffer.getBufferId());
        GLES30.glBindVertexArray(0);
        // From here on, the IndexBuffer's id field holds the vertex array object name rather than
        // a buffer name. The original element buffer name, saved in oldBufferId, is then deleted.
        indexArrayBuffer.setBufferId(vertexArrays[0]);
        GLES20.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES20.glDeleteBuffers(1, new int[]{oldBufferId}, 0);
    }

    /**
     * Passes the graph's min zoom, max zoom and z-index to fillColors in its fill color, alpha and
     * line color slots, with 0 in the highlight slot.
     */
    private static void applyStyle(LineGraph lineGraph, MeshData data) {
        fillColors(data, null, lineGraph.getMinZoom(), lineGraph.getMaxZoom(), lineGraph.getZIndex(), 0);
    }

    /**
     * Exactly one of data or graphStore must be non-null and carry a point list, because the array
     * sizes come from its point count n. MeshData receives fill, line and diffuse arrays.
     * GraphStore receives those plus highlight colors.
     */
    private static void fillColors(MeshData data, GraphStore graphStore, int fillColor, int alpha, int lineColor, int highColor) {
        List<?> outLines = null;
        if (data != null) {
            outLines = data.getVertices();
        } else if (graphStore != null) {
            outLines = graphStore.getPointList();
        }
        // Color channels are scaled from 0..255 to 0..1. Example: fill 0xFF336699 gives red 51/255
        // = 0.2, green 0.4, blue 0.6. Fill alpha comes from the separate alpha argument and
        // highlight alpha from the color itself, and both are multiplied by 0.8, so 255 becomes
        // 0.8. Line alpha is not reduced.
        float[] fillRgba = {
                (float) Color.red(fillColor) / 255.0f,
                (float) Color.green(fillColor) / 255.0f,
                (float) Color.blue(fillColor) / 255.0f,
                (float) alpha / 255.0f * 0.8f
        };
        float[] highlightRgba = {
                (float) Color.red(highColor) / 255.0f,
                (float) Color.green(highColor) / 255.0f,
                (float) Color.blue(highColor) / 255.0f,
                (float) Color.alpha(highColor) / 255.0f * 0.8f
        };
        float[] lineRgba = {
                (float) Color.red(lineColor) / 255.0f,
                (float) Color.green(lineColor) / 255.0f,
                (float) Color.blue(lineColor) / 255.0f,
                (float) Color.alpha(lineColor) / 255.0f
        };
        // Fill, highlight and diffuse arrays hold four blocks of n RGBA entries (16n floats), and
        // the line array holds two blocks (8n). Example with n = 4: vertex x is written at 4x,
        // 16+4x, 32+4x and 48+4x, and line colors only at 4x and 16+4x.
        float[] colorArray = new float[outLines.size() * 4 * 2 * 2];//填充
        float[] highColorArray = new float[outLines.size() * 4 * 2 * 2];//择高亮
        float[] diffuseArray = new float[outLines.size() * 4 * 2 * 2];//漫反射
        float[] colorLineArray = new float[outLines.size() * 4 * 2];//边线
        // A new Random is used on each call, and the value is nudged up or down by random steps
        // until it falls in [0.8, 0.9]. Each object thus gets its own grey shade, and the darker
        // copy sits 0.05 lower.
        Random r = new Random();
        float i = r.nextFloat();
        while (i < 0.8f || i > 0.9f) {
            if (i < 0.8f) {
                i += r.nextFloat();
            } else {
                i -= r.nextFloat();
            }
        }
        float[] white = {i, i, i, 1f};
        float[] darkWhite = {i - 0.05f, i - 0.05f, i - 0.05f, 1f};
        for (int x = 0; x < outLines.size(); x++) {
            // The first two blocks get the lighter diffuse shade, and the last two blocks get
            // darkWhite. Fill and highlight are the same in all four blocks.
            System.arraycopy(white, 0, diffuseArray, x * 4, 4);
            System.arraycopy(highlightRgba, 0, highColorArray, x * 4, 4);
            System.arraycopy(fillRgba, 0, colorArray, x * 4, 4);
            System.arraycopy(lineRgba, 0, colorLineArray, x * 4, 4);

            int indcent = x * 4 + outLines.size() * 4;
            System.arraycopy(white, 0, diffuseArray, indcent, 4);
            System.arraycopy(highlightRgba, 0, highColorArray, indcent, 4);
            System.arraycopy(fillRgba, 0, colorArray, indcent, 4);
            System.arraycopy(lineRgba, 0, colorLineArray, indcent, 4);

            indcent = x * 4 + outLines.size() * 4 + outLines.size() * 4;
            System.arraycopy(darkWhite, 0, diffuseArray, indcent, 4);
            System.arraycopy(highlightRgba, 0, highColorArray, indcent, 4);
            System.arraycopy(fillRgba, 0, colorArray, indcent, 4);

            indcent = x * 4 + outLines.size() * 4 + outLines.size() * 4 + outLines.size() * 4;
            System.arraycopy(darkWhite, 0, diffuseArray, indcent, 4);
            System.arraycopy(highlightRgba, 0, highColorArray, indcent, 4);
            System.arraycopy(fillRgba, 0, colorArray, indcent, 4);
        }
        if (data != null) {
            data.setFillColorBuffer(colorArray);
            data.setLineColorBuffer(colorLineArray);
            data.setDiffuseBuffer(diffuseArray);
        } else if (graphStore != null) {
            graphStore.setHighColorVertex(highColorArray);
            graphStore.setColorVertex(colorArray);
            graphStore.setLineColorVertex(colorLineArray);
            graphStore.setDiffuseVertex(diffuseArray);
        }
    }

    /**
     * Solves (P0 - R0)·n = r (d·n) for r and returns R0 + r·d. Example: the plane z = 0 with
     * normal (0,0,1), and a ray from (1,2,5) with direction (0,0,-1), gives s = -1 and r = 5, so
     * the result is (1,2,0). A negative r, meaning a hit behind the ray point, is still returned.
     */
    public static float[] rayPlaneIntersect(float[] planeNormal, float[] planePoint, float[] rayDirection, float[] rayPoint) {
        float[] result = new float[3];

        float nx = planeNormal[0];
        float ny = planeNormal[1];
        float nz = planeNormal[2];

        float ppx = planePoint[0];
        float ppy = planePoint[1];
        float ppz = planePoint[2];

        float dx = rayDirection[0];
        float dy = rayDirection[1];
        float dz = rayDirection[2];

        float rpx = rayPoint[0];
        float rpy = rayPoint[1];
        float rpz = rayPoint[2];

        float s = dx * nx + dy * ny + dz * nz;
        // A direction exactly perpendicular to the normal never meets the plane, so null is
        // returned. Nearly parallel rays give very large r.
        if (s == 0) {
            result = null;
        } else {
            float r = ((ppx - rpx) * nx + (ppy - rpy) * ny + (ppz - rpz) * nz) / s;
            result[0] = rpx + (dx * r);
            result[1] = rpy + (dy * r);
            result[2] = rpz + (dz * r);
        }

        return result;
    }


    /**
     * x and y are taken as normalized device coordinates and paired with the near (z = -1) and far
     * (z = 1) planes. The matrix is applied to these points, so it must map device space back to
     * world space for the result to be a world ray.
     */
    public static Geometry.Ray unprojectRay(float x, float y, float[] mvpMatrix) {
        float[] nearPointWorld = new float[]{x, y, -1f, 1f};
        float[] farPointWorld = new float[]{x, y, 1f, 1f};


        float[] farPointNearPlane = new float[4];
        float[] worldPoint = new float[4];
        Matrix.multiplyMV(worldPoint, 0, mvpMatrix, 0, nearPointWorld, 0);
        Matrix.multiplyMV(farPointNearPlane, 0, mvpMatrix, 0, farPointWorld, 0);

        perspectiveDivide(farPointNearPlane);
        perspectiveDivide(worldPoint);

        // Despite the names, worldPoint holds the near-plane point and farPointNearPlane holds the
        // far-plane point. The ray starts at the near point, and its vector comes from
        // Geometry.subtract applied to the two points.
        Geometry.Point farPointNear = new Geometry.Point(farPointNearPlane[0], farPointNearPlane[1], farPointNearPlane[2]);
        Geometry.Point farPointWorl = new Geometry.Point(worldPoint[0], worldPoint[1], worldPoint[2]);

        Geometry.Vector vec = Geometry.subtract(farPointWorl, farPointNear);

        return new Geometry.Ray(farPointWorl, vec);
    }


    /**
     * Divides x, y and z by w and leaves w unchanged. With w equal to 0, float division yields
     * infinities or NaN and throws no exception.
     */
    public static void perspectiveDivide(float[] pos) {
        pos[0] /= pos[3];
        pos[1] /= pos[3];
        pos[2] /= pos[3];
    }

    public static void applyDefaults(List<MeshData> meshDataList, MapOverlay overlay) {
        if (CollectionUtils.isEmpty(meshDataList)) {
            return;
        }
        if (overlay == null) {
            return;
        }
        // The frame acts as the fallback for each of the five per-kind styles. mergeDefaults
        // writes into the frame's own style objects, so after the first call their unset fields
        // are already filled.
        FrameGraph frame = overlay.getFrame();
        OutLineElement outLineElement = frame.getOutlineStyle();
        mergeDefaults(outLineElement, frame);
        AreaStyle blankAreaStyle = frame.getBlankStyle();
        mergeDefaults(blankAreaStyle, frame);
        BorderStyle publicAreaStyle = frame.getPublicStyle();
        mergeDefaults(publicAreaStyle, frame);
        RiverAreaElement riverAreaElement = frame.getRiverStyle();
        mergeDefaults(riverAreaElement, frame);
        PathAreaElement pathAreaElement = frame.getPathStyle();
        mergeDefaults(pathAreaElement, frame);
        // Meshes whose kind does not resolve, or resolves to a kind outside the five cases, get no
        // color buffers.
        for (MeshData meshData : meshDataList) {
            GraphConfig type = GraphConfigResolver.resolve(meshData.getKind());
            if (type == null) {
                continue;
            }
            switch (type) {
                case OutLine:
                    applyStyle(outLineElement, meshData);
                    break;
                case BlankArea:
                    applyStyle(blankAreaStyle, meshData);
                    break;
                case PublicArea:
                    applyStyle(publicAreaStyle, meshData);
                    break;
                case RiverArea:
                    applyStyle(riverAreaElement, meshData);
                    break;
                case PathArea:
                    applyStyle(pathAreaElement, meshData);
                    break;
            }
        }
    }

    /**
     * Copies max zoom, min zoom, z-index, line type and line width from graph only where
     * destination still holds the unset marker: Integer.MAX_VALUE, null, or MAX_VALUE cast to
     * float.
     */
    private static void mergeDefaults(LineGraph destination, LineGraph graph) {
        if (destination.getMaxZoom() == Integer.MAX_VALUE) {
            destination.setMaxZoom(graph.getMaxZoom());
        }
        if (destination.getMinZoom() == Integer.MAX_VALUE) {
            destination.setMinZoom(graph.getMinZoom());
        }
        if (destination.getZIndex() == Integer.MAX_VALUE) {
            destination.setZIndex(graph.getZIndex());
        }
        if (destination.getLineType() == null) {
            destination.setLineType(graph.getLineType());
        }
        if (destination.getLineWidth() == (float) Integer.MAX_VALUE) {
            destination.setLineWidth(graph.getLineWidth());
        }
    }

}
