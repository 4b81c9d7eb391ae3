package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A PointGroupOverlayer in 3D: world points, VAO id (sides), and the indexes of the points
 * shown with their count (layer).
 */
public class PolygonShape extends ShapeBase {

    private List<PointF> vertices;

    private int sides;

    private int layer;

    private List<Short> indexes;

    public List<PointF> getVertices() {
        return vertices;
    }

    public void setVertices(List<PointF> vertices) {
        this.vertices = vertices;
    }

    public int getSides() {
        return sides;
    }

    public void setSides(int sides) {
        this.sides = sides;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public List<Short> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<Short> indexes) {
        this.indexes = indexes;
    }
}
