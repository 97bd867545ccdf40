/*
 * Checks the path into L. The imageView1 click on FirstRun yields the intent that starts L. A fake
 * accelerometer is added before L is built, and readings are sent to it whose angles are then read
 * back from L's text view.
 */
package us.cybetix.level.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LTest {
	@Test
	public void levelButtonOpensLWhichShowsTheTiltOfBothAxes() {
		FirstRun first = FirstRunTest.start();
		first.findViewById(R.id.imageView1).performClick();
		Intent intent = shadowOf(first).getNextStartedActivity();
		ShadowSensorManager sensors = shadowOf((SensorManager) first.getSystemService(Context.SENSOR_SERVICE));
		// The sensor must exist before setup, because L asks for the default accelerometer in
		// onResume and would get none otherwise.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ActivityController<L> controller = Robolectric.buildActivity(L.class, intent).setup();
		// L sets a bare TextView as its content view, so the view is the first child of
		// android.R.id.content.
		TextView angles = (TextView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// Gravity on z alone is flat: atan2(0, 9.81) gives 0 for both axes.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
		assertEquals("X: 0.0°\nY: 0.0°", angles.getText().toString());
		// Equal sizes give atan2(9.81, 9.81) = 45 and atan2(-9.81, 9.81) = -45.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.81f, -9.81f, 9.81f}).build());
		assertEquals("X: 45.0°\nY: -45.0°", angles.getText().toString());
		controller.pause();
		// Pausing must unregister L as a listener.
		assertFalse(sensors.hasListener(controller.get()));
	}
}
