/*
 * Orders WLAN and beacon scan results by signal strength, strongest first. Each comparator casts
 * its arguments, so other types throw.
 */
package com.draletor.DraleTor.location.positioning;

import com.draletor.DraleTor.location.bean.IBeaconData;
import com.draletor.DraleTor.location.bean.WlanData;

import java.util.Comparator;

public final class SignalComparators {
	public static final class WlanRssiComparator implements Comparator{
		public final int compare(Object lhs, Object rhs) {
			WlanData lv = (WlanData)lhs;
			WlanData rv = (WlanData)rhs;
			// Descending RSSI: with -40 and -70, lhs -40 is greater, so -1 puts it first.
			if((lv).getRssi()<rv.getRssi()){
				return 1;
			}else if((lv).getRssi()>rv.getRssi()){
				return -1;
			}
			return 0;
		}
	}
	
	public static final class BeaconRssiComparator implements Comparator{
		public final int compare(Object lhs, Object rhs) {
			IBeaconData lv = (IBeaconData)lhs;
			IBeaconData rv = (IBeaconData)rhs;
			if((lv).getRssi()<rv.getRssi()){
				return 1;
			}else if((lv).getRssi()>rv.getRssi()){
				return -1;
			}
			return 0;
		}
	}
}
