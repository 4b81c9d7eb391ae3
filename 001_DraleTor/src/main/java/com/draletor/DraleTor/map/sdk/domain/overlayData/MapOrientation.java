package com.draletor.DraleTor.map.sdk.domain.overlayData;

/**
 * The floor's north angle in degrees.
 */
public class MapOrientation {

    /**
     * In degrees; convert before any trigonometric call.
     */
    private float angle;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
