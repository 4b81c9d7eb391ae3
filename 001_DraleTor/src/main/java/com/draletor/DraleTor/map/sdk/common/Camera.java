package com.draletor.DraleTor.map.sdk.common;

import android.opengl.Matrix;

/**
 * The 3D map's camera: it looks at a point of the ground (world x, z) from a distance, turned by
 * yaw about the vertical axis and raised by pitch above the ground (90 looks straight down). The
 * overlays' camera-facing quads turn by the same yaw and pitch.
 */
public class Camera {

    public float targetX;
    public float targetZ;
    public float distance = 1f;
    public float yaw;
    public float pitch = 60f;

    /**
     * The eye in world coordinates.
     */
    public float[] getPosition() {
        // Pitch splits distance into a height of sin(pitch) and a ground radius of cos(pitch).
        // Example: distance 1 and pitch 60 put the eye about 0.87 up and 0.5 out from the target.
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new float[]{
                targetX + (float) (distance * Math.sin(yawRad) * Math.cos(pitchRad)),
                (float) (distance * Math.sin(pitchRad)),
                targetZ + (float) (distance * Math.cos(yawRad) * Math.cos(pitchRad))};
    }

    /**
     * Writes the view matrix of this camera into viewMatrix.
     */
    public void lookAt(float[] viewMatrix) {
        float[] eye = getPosition();
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        // The up vector stays perpendicular to the view direction, so even at pitch 90 it is never
        // parallel to the line of sight.
        Matrix.setLookAtM(viewMatrix, 0, eye[0], eye[1], eye[2], targetX, 0f, targetZ,
                (float) (-Math.sin(yawRad) * Math.sin(pitchRad)), (float) Math.cos(pitchRad),
                (float) (-Math.cos(yawRad) * Math.sin(pitchRad)));
    }
}
