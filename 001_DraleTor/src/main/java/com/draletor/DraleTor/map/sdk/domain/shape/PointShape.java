/*
 * Keeps one point overlayer's world centre and the GL vertex array name that draws it, next to
 * ShapeBase's id and type.
 */
package com.draletor.DraleTor.map.sdk.domain.shape;

import android.graphics.PointF;

/**
 * A PointOverlayer in 3D: world centre and VAO id.
 */
public class PointShape extends ShapeBase {

    private PointF center;

    private int vao;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public int getVao() {
        return vao;
    }

    public void setVao(int vao) {
        this.vao = vao;
    }
}
