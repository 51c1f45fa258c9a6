/*
 * Registers an accelerometer listener when the activity is created and shows the current x, y and
 * z readings, cut to whole numbers, in the window title; the listener is removed in onDestroy.
 */
package com.fendato.magicwand_X.game;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

public class SmallGame extends Activity {
	private SensorManager sensorMgr;
	private float x, y, z;
	private SensorEventListener lsn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		lsn = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				x = e.values[SensorManager.DATA_X];
				y = e.values[SensorManager.DATA_Y];
				z = e.values[SensorManager.DATA_Z];
				// The int cast cuts toward zero: 9.81 becomes 9 and -0.6 becomes 0.
				setTitle("x=" + (int) x + ",y=" + (int) y + ",z=" + (int) z);
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops sensor callbacks reaching a destroyed activity.
		sensorMgr.unregisterListener(lsn);
		super.onDestroy();
	}
}
