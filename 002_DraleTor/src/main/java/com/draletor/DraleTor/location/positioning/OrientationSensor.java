/*
 * Combines accelerometer and magnetometer readings into device orientation angles. One shared
 * instance registers itself for both sensors on start and removes itself on stop, with a flag
 * keeping the pair of calls balanced. Each accelerometer event passes its raw three axes to one
 * listener. After an event from either sensor, the latest readings of both give a rotation matrix,
 * from which azimuth, pitch and roll are converted to degrees and sent as a new SensorData and as
 * a pitch and roll pair.
 */
package com.draletor.DraleTor.location.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draletor.DraleTor.location.bean.SensorData;

public class OrientationSensor implements SensorEventListener{

	private SensorManager sensorManager;
	private Context context;
	
	private Sensor accelerometer;
	private Sensor magnetometer;
	
	/**
	 * Latest readings from each sensor; the event handler replaces these with the event's own
	 * value arrays.
	 */
	float[] accelerometerValues = new float[3];
	float[] magnetometerValues = new float[3];
	
	// calculate the rotation matrix
	float[] rotationMatrix = new float[9];  
	
    // take the rotation matrix and extract the orientation angles
	float[] orientationAngles = new float[3];  
	
	private RotationListener rawListener;
	
	private PitchRollListener angleListener;
	
	private SensorDataListener dataListener;
	
	/**
	 * Replaced with a new object for each computed orientation, so an object already delivered is
	 * not changed again here.
	 */
	private SensorData sensorData;
	
	private boolean registered;
	
	private static OrientationSensor instance;
	
	public static OrientationSensor getInstance(final Context context){
		if(null == instance){
			synchronized (OrientationSensor.class) {
				if(null==instance){
					instance = new OrientationSensor(context);
				}
			}
		}
		return instance;
	}

	private OrientationSensor(final Context context){
		this.context = context;
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	public final void start(){
		if(!registered){
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
			// Only runs while unregistered, so toggling turns the flag on.
			registered = !registered;
		}
	}
	
	public final void stop(){
		try {
			if(registered) {
				sensorManager.unregisterListener(this, accelerometer);
				sensorManager.unregisterListener(this, magnetometer);
				registered = !registered;
			}
		} catch (Exception e) {
			//ignore
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		    accelerometerValues = event.values;
		    // Raw x, y and z acceleration reach this listener even when no orientation can be
		    // computed yet.
		    if(null != rawListener){
		    	rawListener.onRotation(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
		    }
	    }else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
	    	magnetometerValues = event.values;
	    }
		// Recomputed on every event from either sensor, using the latest stored values of the
		// other; until both have reported, or while the matrix can't be computed, nothing is sent.
		if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)) {
			return;
		}
		// Fills the angles in radians: index 0 is azimuth, 1 is pitch and 2 is roll.
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
		
		sensorData = new SensorData();
		// X, Y and Z carry azimuth, pitch and roll in degrees; a pitch of -0.5236 radians becomes
		// about -30.
		sensorData.setX(Math.toDegrees(orientationAngles[0]));
		sensorData.setY(Math.toDegrees(orientationAngles[1]));
		sensorData.setZ(Math.toDegrees(orientationAngles[2]));
		sensorData.setTime(System.currentTimeMillis());
		if(null!=dataListener){
			dataListener.onSensorData(sensorData);
		}
		if(angleListener!=null){
			angleListener.onPitchRoll((float)Math.toDegrees(orientationAngles[1]), (float)Math.toDegrees(orientationAngles[2]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public final void setRawListener(RotationListener rawListener) {
		this.rawListener = rawListener;
	}
	
	public final void setAngleListener(PitchRollListener angleListener) {
		this.angleListener = angleListener;
	}

	public final void setDataListener(SensorDataListener dataListener) {
		this.dataListener = dataListener;
	}
}
