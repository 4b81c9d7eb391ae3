package com.draletor.DraleTor.map.sdk.domain.compass;

import android.graphics.Matrix;

/**
 * Where the compass arrow is drawn: its bitmap centred on a screen point and turned by an angle
 * about it.
 */
public class CompassPlacement {

    private final float centerX;

    private final float centerY;

    private final Matrix matrix = new Matrix();

    public CompassPlacement(float centerX, float centerY, int bitmapWidth, int bitmapHeight, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        // Translate first, then rotate about the centre, so the bitmap's middle sits on the centre
        // point and turns in place. The angle is in degrees. A 40x20 bitmap centred at (100, 50)
        // starts at (80, 40).
        matrix.setTranslate(centerX - bitmapWidth / 2f, centerY - bitmapHeight / 2f);
        matrix.postRotate(angle, centerX, centerY);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
