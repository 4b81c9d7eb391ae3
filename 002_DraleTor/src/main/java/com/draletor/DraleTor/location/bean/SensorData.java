package com.draletor.DraleTor.location.bean;

/**
 * Orientation in degrees: x azimuth, y pitch, z roll, with the time it was computed.
 */
public class SensorData {

	/**
	 * Stored as given; nothing here converts to degrees or wraps the angles into a range.
	 */
	private double x;

	private double y;

	private double z;

	private long time;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
