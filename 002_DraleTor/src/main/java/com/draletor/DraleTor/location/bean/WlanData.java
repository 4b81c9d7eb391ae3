package com.draletor.DraleTor.location.bean;

/**
 * One access point of a Wi-Fi scan: its BSSID and signal level.
 */
public class WlanData {

	/**
	 * Both fields are public and may be set directly; only rssi has a getter.
	 */
	public String mac;

	public int rssi;

	public int getRssi() {
		return rssi;
	}
}
