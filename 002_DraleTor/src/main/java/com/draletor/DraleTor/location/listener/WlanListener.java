package com.draletor.DraleTor.location.listener;

import com.draletor.DraleTor.location.bean.WlanData;

import java.util.List;

/**
 * Runs on the main thread; long work with the list should be moved off it.
 */
public interface WlanListener {

	/**
	 * Called on the main thread with the access points of the latest scan.
	 */
	void onWlanData(List<WlanData> data);
}
