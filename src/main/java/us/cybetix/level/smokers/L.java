/*
 * Fills the window with one TextView. While the activity is resumed, it listens to the default
 * accelerometer and rewrites two angles into that view on each reading.
 */
package us.cybetix.level.smokers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The level screen: shows the phone's tilt on its two axes in degrees, 0 and 0 while it lies flat.
 */
public class L extends Activity implements SensorEventListener {
	private SensorManager sensorManager;
	private TextView angles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		angles = new TextView(this);
		setContentView(angles);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here pairs with unregistration in onPause, so no readings arrive while the
		// screen is paused.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// Each angle is atan2 of one horizontal axis against z, formatted by R.string.angles.
		// Values (9.81, -9.81, 9.81) give 45 and -45.
		angles.setText(getString(R.string.angles, Math.toDegrees(Math.atan2(v[0], v[2])),
				Math.toDegrees(Math.atan2(v[1], v[2]))));
	}

	/**
	 * Accuracy changes are ignored, but the listener interface requires the method.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
