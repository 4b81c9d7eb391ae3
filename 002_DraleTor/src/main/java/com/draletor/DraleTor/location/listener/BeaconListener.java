package com.draletor.DraleTor.location.listener;

import com.draletor.DraleTor.location.bean.IBeaconData;

/**
 * Runs off the main thread, so implementations must not touch views directly.
 */
public interface BeaconListener {

	/**
	 * Called on the parsing thread for each advertisement that is an iBeacon.
	 */
	void onBeaconData(IBeaconData data);
}
