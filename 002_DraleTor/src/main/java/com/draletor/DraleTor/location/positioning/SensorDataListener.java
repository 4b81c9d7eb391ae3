/*
 * A single-method callback handed one SensorData sample per call.
 */
package com.draletor.DraleTor.location.positioning;

import com.draletor.DraleTor.location.bean.SensorData;

public interface SensorDataListener {

	void onSensorData(SensorData data);
}
