/*
 * Holds one mesh's GL-side objects behind getters and setters. Each setter keeps the reference it
 * is given, so the VertexBuffer and IndexBuffer instances, and the GL ids inside them, are shared
 * with whoever built them. A setter never deletes the GL buffer it replaces.
 */
package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.common.IndexBuffer;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;

/**
 * The GL buffers of one outline mesh or store: positions, fill, diffuse, highlight and line
 * colours; index buffers for the top faces, bottom faces, sides, mesh outline and the flat and
 * raised store outlines; and the triangle index and outline point counts.
 */
public class MapElement {

    /**
     * The positions and each colour buffer are separate GL array buffers. Each can feed its own
     * shader attribute through VertexBuffer.bindAttribute, which skips a location of -1.
     */
    private VertexBuffer points;

    private VertexBuffer fillColors;

    private VertexBuffer diffuse;

    private VertexBuffer highlightColors;

    private VertexBuffer lineColors;

    /**
     * After MapRenderUtils binds one of these into a vertex array, the IndexBuffer's id names that
     * vertex array rather than the element buffer.
     */
    private IndexBuffer topIndex;

    private IndexBuffer bottomIndex;

    private IndexBuffer sideIndex;

    private IndexBuffer outlineIndex;

    private IndexBuffer flatOutlineIndex;

    private IndexBuffer raisedOutlineIndex;

    /**
     * IndexBuffer keeps no length, so a draw call takes its index count from this field.
     */
    private int triangleIndexCount;

    /**
     * Likewise the only record here of how many points the outline buffers hold.
     */
    private int outlinePointCount;

    public VertexBuffer getPoints() {
        return points;
    }

    public void setPoints(VertexBuffer points) {
        this.points = points;
    }

    public VertexBuffer getFillColors() {
        return fillColors;
    }

    public void setFillColors(VertexBuffer fillColors) {
        this.fillColors = fillColors;
    }

    public VertexBuffer getDiffuse() {
        return diffuse;
    }

    public void setDiffuse(VertexBuffer diffuse) {
        this.diffuse = diffuse;
    }

    public VertexBuffer getHighlightColors() {
        return highlightColors;
    }

    public void setHighlightColors(VertexBuffer highlightColors) {
        this.highlightColors = highlightColors;
    }

    public VertexBuffer getLineColors() {
        return lineColors;
    }

    public void setLineColors(VertexBuffer lineColors) {
        this.lineColors = lineColors;
    }

    public IndexBuffer getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(IndexBuffer topIndex) {
        this.topIndex = topIndex;
    }

    public IndexBuffer getBottomIndex() {
        return bottomIndex;
    }

    public void setBottomIndex(IndexBuffer bottomIndex) {
        this.bottomIndex = bottomIndex;
    }

    public IndexBuffer getSideIndex() {
        return sideIndex;
    }

    public void setSideIndex(IndexBuffer sideIndex) {
        this.sideIndex = sideIndex;
    }

    public IndexBuffer getOutlineIndex() {
        return outlineIndex;
    }

    public void setOutlineIndex(IndexBuffer outlineIndex) {
        this.outlineIndex = outlineIndex;
    }

    public IndexBuffer getFlatOutlineIndex() {
        return flatOutlineIndex;
    }

    public void setFlatOutlineIndex(IndexBuffer flatOutlineIndex) {
        this.flatOutlineIndex = flatOutlineIndex;
    }

    public IndexBuffer getRaisedOutlineIndex() {
        return raisedOutlineIndex;
    }

    public void setRaisedOutlineIndex(IndexBuffer raisedOutlineIndex) {
        this.raisedOutlineIndex = raisedOutlineIndex;
    }

    public int getTriangleIndexCount() {
        return triangleIndexCount;
    }

    public void setTriangleIndexCount(int triangleIndexCount) {
        this.triangleIndexCount = triangleIndexCount;
    }

    public int getOutlinePointCount() {
        return outlinePointCount;
    }

    public void setOutlinePointCount(int outlinePointCount) {
        this.outlinePointCount = outlinePointCount;
    }
}
