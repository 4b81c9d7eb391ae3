package com.draletor.DraleTor.map.sdk.domain.overlayData;

/**
 * The floor's header bounds: originX = x0, originZ = y0, originY = x1, scale = y1; and, from
 * MapDataLoader, the normalisation: radius is the short side over the long side, alpha the long
 * side, visible whether x is the long side.
 */
public class OverlayParams {

    private float originX;

    private float originY;

    private float originZ;

    private float scale;

    private float radius;

    private float alpha;

    private boolean visible;

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getOriginZ() {
        return originZ;
    }

    public void setOriginZ(float originZ) {
        this.originZ = originZ;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getRadius() {
        return radius;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isVisible() {
        return visible;
    }
}
