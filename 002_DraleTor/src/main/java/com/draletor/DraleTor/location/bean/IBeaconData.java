package com.draletor.DraleTor.location.bean;

/**
 * One iBeacon advertisement: proximity UUID, major, minor, calibrated txPower, and the rssi, mac
 * and name of the scan that saw it.
 */
public class IBeaconData {

	private String uuid;

	/**
	 * Major and minor are unsigned 16-bit in the advertisement; int keeps values above 32767 from
	 * turning negative.
	 */
	private int major;

	private int minor;

	/**
	 * The calibrated power is a signed byte in dBm, which short holds without loss.
	 */
	private short txPower;

	private int rssi;

	private String mac;

	private String name;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public short getTxPower() {
		return txPower;
	}

	public void setTxPower(short txPower) {
		this.txPower = txPower;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
