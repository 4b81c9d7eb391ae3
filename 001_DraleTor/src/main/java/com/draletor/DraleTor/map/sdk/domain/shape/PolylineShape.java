/*
 * Keeps one line overlayer's world points and the vertex array name that draws them; the list is
 * stored and returned by reference, not copied.
 */
package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

import java.util.List;

/**
 * A LineOverlayer in 3D: world points and VAO id.
 */
public class PolylineShape extends ShapeBase {

    private List<PointF> points;

    private int vao;

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public int getVao() {
        return vao;
    }

    public void setVao(int vao) {
        this.vao = vao;
    }
}
