/*
 * Pairs a contour's geometry (kind, points, normalised outline, area, bounds) with the arrays a GL
 * upload needs: a flat vertex array, index arrays into it and per-vertex colours. Every field has
 * a plain getter and setter that store references without copying or checking. Keeping array
 * lengths and index ranges consistent is up to the caller.
 */
package com.draletor.DraleTor.map.sdk.domain;

import android.graphics.PointF;

import java.util.List;

/**
 * An outline contour for the 3D path: its kind 1-5, its points and normalised outline, its area
 * and bounds, and its triangles with their colours.
 */
public class MeshData {

    /**
     * GraphConfigResolver.resolve turns this into a GraphConfig. It returns null for any other
     * value, such as the 0 of a field never set.
     */
    private int kind;

    private List<PointF> vertices;

    private List<PointF> outlines;

    /**
     * Stored, not computed: setVertices updates neither area nor the bounds.
     */
    private float area;

    /**
     * Box of the contour. For example, points spanning x 0 to 10 give left 0 and right 10, a width
     * of right - left = 10.
     */
    private float left;

    private float right;

    private float top;

    private float bottom;

    /**
     * A plain float array, not a GL buffer. A VertexBuffer made from it allocates length * 4
     * bytes, so 30 floats take 120 bytes.
     */
    private float[] vertexBuffer;

    /**
     * Short indices into vertexBuffer. An IndexBuffer made from one allocates length * 2 bytes, so
     * 36 indices take 72 bytes.
     */
    private short[] topIndexBuffer;

    private short[] bottomIndexBuffer;

    private short[] sideIndexBuffer;

    private short[] lineIndexBuffer;

    /**
     * Kept apart from the index arrays and never checked against their lengths.
     */
    private int triangleIndexCount;

    /**
     * Fill, line and diffuse colour arrays. Unlike GraphStore, there is no highlight array here.
     */
    private float[] fillColorBuffer;

    private float[] lineColorBuffer;

    private float[] diffuseBuffer;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public List<PointF> getVertices() {
        return vertices;
    }

    public void setVertices(List<PointF> vertices) {
        this.vertices = vertices;
    }

    public List<PointF> getOutlines() {
        return outlines;
    }

    public void setOutlines(List<PointF> outlines) {
        this.outlines = outlines;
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

    public float[] getVertexBuffer() {
        return vertexBuffer;
    }

    public void setVertexBuffer(float[] vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public short[] getTopIndexBuffer() {
        return topIndexBuffer;
    }

    public void setTopIndexBuffer(short[] topIndexBuffer) {
        this.topIndexBuffer = topIndexBuffer;
    }

    public short[] getBottomIndexBuffer() {
        return bottomIndexBuffer;
    }

    public void setBottomIndexBuffer(short[] bottomIndexBuffer) {
        this.bottomIndexBuffer = bottomIndexBuffer;
    }

    public short[] getSideIndexBuffer() {
        return sideIndexBuffer;
    }

    public void setSideIndexBuffer(short[] sideIndexBuffer) {
        this.sideIndexBuffer = sideIndexBuffer;
    }

    public short[] getLineIndexBuffer() {
        return lineIndexBuffer;
    }

    public void setLineIndexBuffer(short[] lineIndexBuffer) {
        this.lineIndexBuffer = lineIndexBuffer;
    }

    public int getTriangleIndexCount() {
        return triangleIndexCount;
    }

    public void setTriangleIndexCount(int triangleIndexCount) {
        this.triangleIndexCount = triangleIndexCount;
    }

    public float[] getFillColorBuffer() {
        return fillColorBuffer;
    }

    public void setFillColorBuffer(float[] fillColorBuffer) {
        this.fillColorBuffer = fillColorBuffer;
    }

    public float[] getLineColorBuffer() {
        return lineColorBuffer;
    }

    public void setLineColorBuffer(float[] lineColorBuffer) {
        this.lineColorBuffer = lineColorBuffer;
    }

    public float[] getDiffuseBuffer() {
        return diffuseBuffer;
    }

    public void setDiffuseBuffer(float[] diffuseBuffer) {
        this.diffuseBuffer = diffuseBuffer;
    }
}
