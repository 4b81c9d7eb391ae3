/*
 * Turns barometric pressure readings into an altitude value and hands it to a single listener. One
 * shared instance, built from the first context given, looks up the default pressure sensor once.
 * Start registers this object with the sensor manager and stop removes it, each guarded by a flag
 * so that repeated calls do nothing. Each reading is rounded, passed through the
 * standard-atmosphere formula and, if a listener is set, rounded again before delivery.
 */
package com.draletor.DraleTor.location.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AltitudeSensor implements SensorEventListener {
	
	private Context context;

    private SensorManager sensorManager = null;
    
    private Sensor pressureSensor;
    
    private boolean registered;
	
	private AltitudeListener listener;
	
	public static interface AltitudeListener{
		void onAltitudeChanged(float altitude);
	}
	
	private static AltitudeSensor instance;
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static AltitudeSensor getInstance(final Context context){
		if(null == instance){
			synchronized (AltitudeSensor.class) {
				if(null == instance){
					instance = new AltitudeSensor(context);
				}
			}
		}
		return instance;
	}
	
	private AltitudeSensor(final Context context){
		this.context = context;
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no pressure sensor; start and stop both check for that.
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
	}
	
	public final void setListener(AltitudeListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns without registering while the device has no pressure sensor.
	 */
	public final void start(){
		if(!registered){
			if(null==pressureSensor){
				return;
			}
			this.sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
			// Reached only while unregistered, so the toggle always sets the flag to true.
			registered = !registered;
		}
	}
	
	public final void stop(){
		try {
			if(!registered){
				return;
			}
			if(null!=pressureSensor){
				this.sensorManager.unregisterListener(this, pressureSensor);
				// The flag is flipped only after unregistering returns; any exception is swallowed
				// and the flag stays as it was.
				registered = !registered;
			}
		} catch (Exception e) {
			//ignore
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is pressure in hPa; it is rounded to two decimals before the altitude formula
		// is applied, written with a point whatever the device's language, so it reads back.
		float presValue = event.values[0];
		
		double p0 = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
		DecimalFormat pressureFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		double presentPresValue = Double.parseDouble(pressureFormat.format(presValue));
		double altitude = 44330000*(1.0-Math.pow((presentPresValue/p0), (1.0/5255.0)));
		if(null!=listener){
			//distance of altitude from sea level
			float roundedAltitude = Math.round(altitude*100)/100f;
			listener.onAltitudeChanged(roundedAltitude);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
