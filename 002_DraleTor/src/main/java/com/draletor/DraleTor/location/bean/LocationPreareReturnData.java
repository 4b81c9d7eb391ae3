/*
 * Plain getter/setter bean for a response carrying a code, building id, timer interval, beacon and
 * WLAN counts, measure time and a user id.
 */
package com.draletor.DraleTor.location.bean;

public class LocationPreareReturnData {

	/**
	 * It has no getter or setter, so it keeps this initial value.
	 */
	private String cmd="get-build-id-response";
	
	/**
	 * Numeric fields default to 0 and string fields to null until their setters run.
	 */
	private int code;

	private String buildingId;

	private int timerInterval;

	private int beaconSum;

	private int wlanSum;

	private int measureTime;

	private String locUserId;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public int getTimerInterval() {
		return timerInterval;
	}

	public void setTimerInterval(int timerInterval) {
		this.timerInterval = timerInterval;
	}

	public int getBeaconSum() {
		return beaconSum;
	}

	public void setBeaconSum(int beaconSum) {
		this.beaconSum = beaconSum;
	}

	public int getWlanSum() {
		return wlanSum;
	}

	public void setWlanSum(int wlanSum) {
		this.wlanSum = wlanSum;
	}

	public int getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(int measureTime) {
		this.measureTime = measureTime;
	}

	public String getLocUserId() {
		return locUserId;
	}

	public void setLocUserId(String locUserId) {
		this.locUserId = locUserId;
	}
}
