package com.draletor.DraleTor.map.sdk.domain;

import android.graphics.PointF;

import java.util.List;

/**
 * An outline contour for the 3D path: its kind 1-5 (id), its points and normalised outline, and
 * its triangles. The slots hold area (minX), left (minY), right (maxX), top (maxY) and bottom
 * (scale); drawMode is the top-face index count.
 */
public class MeshData {

    private int id;

    private List<PointF> vertices;

    private List<PointF> outlines;

    private float minX;

    private float minY;

    private float maxX;

    private float maxY;

    private float scale;

    private float[] vertexBuffer;

    private short[] indexBuffer;

    private short[] outlineIndexBuffer;

    private short[] fillIndexBuffer;

    private short[] lineIndexBuffer;

    private int drawMode;

    private float[] textureBuffer;

    private float[] colorBuffer;

    private float[] normalBuffer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float[] getVertexBuffer() {
        return vertexBuffer;
    }

    public void setVertexBuffer(float[] vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public short[] getIndexBuffer() {
        return indexBuffer;
    }

    public void setIndexBuffer(short[] indexBuffer) {
        this.indexBuffer = indexBuffer;
    }

    public short[] getOutlineIndexBuffer() {
        return outlineIndexBuffer;
    }

    public void setOutlineIndexBuffer(short[] outlineIndexBuffer) {
        this.outlineIndexBuffer = outlineIndexBuffer;
    }

    public short[] getFillIndexBuffer() {
        return fillIndexBuffer;
    }

    public void setFillIndexBuffer(short[] fillIndexBuffer) {
        this.fillIndexBuffer = fillIndexBuffer;
    }

    public short[] getLineIndexBuffer() {
        return lineIndexBuffer;
    }

    public void setLineIndexBuffer(short[] lineIndexBuffer) {
        this.lineIndexBuffer = lineIndexBuffer;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public float[] getTextureBuffer() {
        return textureBuffer;
    }

    public void setTextureBuffer(float[] textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public float[] getColorBuffer() {
        return colorBuffer;
    }

    public void setColorBuffer(float[] colorBuffer) {
        this.colorBuffer = colorBuffer;
    }

    public float[] getNormalBuffer() {
        return normalBuffer;
    }

    public void setNormalBuffer(float[] normalBuffer) {
        this.normalBuffer = normalBuffer;
    }
}
