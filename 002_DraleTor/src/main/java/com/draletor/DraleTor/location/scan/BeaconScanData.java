/*
 * Carries one scan callback's device, signal strength and raw advertisement bytes into
 * BeaconParseTask.
 */
package com.draletor.DraleTor.location.scan;

import android.bluetooth.BluetoothDevice;

/** 存储扫描的各种信息. */
public class BeaconScanData {
	public BluetoothDevice device;
	public int rssi;
	public byte[] scanRecord;

	public BeaconScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}


}
