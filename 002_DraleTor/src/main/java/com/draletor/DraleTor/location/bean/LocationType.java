package com.draletor.DraleTor.location.bean;

/**
 * Kind of signal source used for positioning.
 */
public enum LocationType {
	BEACON,//蓝牙
	WLAN;//wifi
}
