/*
 * A single-method callback that receives a pitch and a roll as floats.
 */
package com.draletor.DraleTor.location.positioning;

public interface PitchRollListener {

	void onPitchRoll(float pitch, float roll);
}
