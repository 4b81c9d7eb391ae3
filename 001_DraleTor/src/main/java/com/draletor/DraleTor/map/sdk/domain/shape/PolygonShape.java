package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A PointGroupOverlayer in 3D: world points, VAO id, and the indexes of the points shown with
 * their count.
 */
public class PolygonShape extends ShapeBase {

    private List<PointF> vertices;

    private int vao;

    /**
     * How many of indexes are drawn.
     */
    private int shownCount;

    /**
     * Short values: as signed numbers they reach only 32767, so a group can address at most 32768
     * points.
     */
    private List<Short> indexes;

    public List<PointF> getVertices() {
        return vertices;
    }

    public void setVertices(List<PointF> vertices) {
        this.vertices = vertices;
    }

    public int getVao() {
        return vao;
    }

    public void setVao(int vao) {
        this.vao = vao;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
    }

    public List<Short> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Short> indexes) {
        this.indexes = indexes;
    }
}
