/*
 * A single-method callback receiving three float values, one per axis.
 */
package com.draletor.DraleTor.location.positioning;

public interface RotationListener {

	/**
	 * Raw accelerometer values.
	 */
	void onRotation(float x, float y, float z);
}
