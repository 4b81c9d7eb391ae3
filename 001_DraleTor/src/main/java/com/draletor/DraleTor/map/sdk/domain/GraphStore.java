/*
 * Holds one store's data as plain fields with getters and setters. It keeps the raw outline and
 * its normalised copy, their centres and boxes, any nested stores, and the vertex, index and
 * per-vertex colour arrays a GL upload reads. Nothing is derived or checked here: area, bounds and
 * centres are stored as given, so they go stale if the points change.
 */
package com.draletor.DraleTor.map.sdk.domain;

import android.graphics.PointF;

import java.util.List;

/**
 * A store on a floor: a plan, or a schema covering plans, with its name, bounds, area and centre,
 * its normalised 3D outline and the triangles the 3D view draws. Bounds follow screen axes: top is
 * the smallest y.
 */
public class GraphStore {

    private int id;

    private String label;

    private String type;

    private String sType;

    /**
     * Raw outline points. The setter stores the list reference, so later edits to the caller's
     * list show up here.
     */
    private List<PointF> pointList;

    /**
     * A separate list from pointList, so the raw and normalised coordinates can each be read
     * without converting.
     */
    private List<PointF> point3DList;

    private PointF centerPoint;

    private PointF centerPoint3D;

    private float area;

    /**
     * Box of pointList. Because top is the smallest y, height is bottom - top: points with y 10
     * and 40 give top 10, bottom 40 and height 30.
     */
    private float left;

    private float right;

    private float top;

    private float bottom;

    /**
     * The same kind of box for point3DList, under the same top-is-smallest-y rule.
     */
    private float left3D;

    private float right3D;

    private float top3D;

    private float bottom3D;

    /**
     * Null until set. Read it together with schema, since only a schema covers other stores.
     */
    private List<GraphStore> storeList;

    private boolean schema;

    private boolean light;

    /**
     * Flat positions that every index array below points into. Indices are Java shorts, so no
     * non-negative index can reach a vertex past 32767.
     */
    private float[] vertex;

    /**
     * The top, bottom and side arrays split the triangles so each face group can be drawn on its
     * own.
     */
    private short[] topIndex;

    private short[] bottomIndex;

    private short[] sideIndex;

    /**
     * Separate line index arrays for the flat and the raised outline.
     */
    private short[] lineIndex2D;

    private short[] lineIndex3D;

    /**
     * Stored as given and never compared with the lengths of the index arrays.
     */
    private int triangleNum;

    /**
     * Per-vertex arrays for fill, line, highlight and diffuse colours. Keeping them apart lets a
     * draw swap colours without touching vertex.
     */
    private float[] colorVertex;

    private float[] lineColorVertex;

    private float[] highColorVertex;

    private float[] diffuseVertex;

    /**
     * Every accessor stores and returns references, so lists and arrays are shared with the
     * caller, not copied.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public List<PointF> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointF> pointList) {
        this.pointList = pointList;
    }

    public List<PointF> getPoint3DList() {
        return point3DList;
    }

    public void setPoint3DList(List<PointF> point3DList) {
        this.point3DList = point3DList;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }

    public PointF getCenterPoint3D() {
        return centerPoint3D;
    }

    public void setCenterPoint3D(PointF centerPoint3D) {
        this.centerPoint3D = centerPoint3D;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setLeft3D(float left3D) {
        this.left3D = left3D;
    }

    public void setRight3D(float right3D) {
        this.right3D = right3D;
    }

    public void setTop3D(float top3D) {
        this.top3D = top3D;
    }

    public void setBottom3D(float bottom3D) {
        this.bottom3D = bottom3D;
    }

    public List<GraphStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<GraphStore> storeList) {
        this.storeList = storeList;
    }

    public boolean isSchema() {
        return schema;
    }

    public void setSchema(boolean schema) {
        this.schema = schema;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public float[] getVertex() {
        return vertex;
    }

    public void setVertex(float[] vertex) {
        this.vertex = vertex;
    }

    public short[] getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(short[] topIndex) {
        this.topIndex = topIndex;
    }

    public short[] getBottomIndex() {
        return bottomIndex;
    }

    public void setBottomIndex(short[] bottomIndex) {
        this.bottomIndex = bottomIndex;
    }

    public short[] getSideIndex() {
        return sideIndex;
    }

    public void setSideIndex(short[] sideIndex) {
        this.sideIndex = sideIndex;
    }

    public short[] getLineIndex2D() {
        return lineIndex2D;
    }

    public void setLineIndex2D(short[] lineIndex2D) {
        this.lineIndex2D = lineIndex2D;
    }

    public short[] getLineIndex3D() {
        return lineIndex3D;
    }

    public void setLineIndex3D(short[] lineIndex3D) {
        this.lineIndex3D = lineIndex3D;
    }

    public int getTriangleNum() {
        return triangleNum;
    }

    public void setTriangleNum(int triangleNum) {
        this.triangleNum = triangleNum;
    }

    public float[] getColorVertex() {
        return colorVertex;
    }

    public void setColorVertex(float[] colorVertex) {
        this.colorVertex = colorVertex;
    }

    public float[] getLineColorVertex() {
        return lineColorVertex;
    }

    public void setLineColorVertex(float[] lineColorVertex) {
        this.lineColorVertex = lineColorVertex;
    }

    public float[] getHighColorVertex() {
        return highColorVertex;
    }

    public void setHighColorVertex(float[] highColorVertex) {
        this.highColorVertex = highColorVertex;
    }

    public float[] getDiffuseVertex() {
        return diffuseVertex;
    }

    public void setDiffuseVertex(float[] diffuseVertex) {
        this.diffuseVertex = diffuseVertex;
    }
}
