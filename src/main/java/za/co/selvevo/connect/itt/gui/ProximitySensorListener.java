/*
 * Locks the PushCallViewActivity controls while something is close to the proximity sensor. The
 * digit buttons, hangup and speaker are disabled and the screen is dimmed, and all are restored
 * when the reading moves away.
 */
package za.co.selvevo.connect.itt.gui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import za.co.selvevo.connect.session.R;

final class ProximitySensorListener implements SensorEventListener
{
	final PushCallViewActivity activity;

	ProximitySensorListener(final PushCallViewActivity a)
	{
		this.activity = a;
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
		// not required
	}

	@Override
	public final void onSensorChanged(final SensorEvent event)
	{
		// An event with no values leaves the controls as they are.
		if ((event.values.length > 0))
		{
			// Near means the reading is under a quarter of the sensor's maximum range. For
			// example, 0 of 5 gives 0.0 and locks the controls, while 5 of 5 gives 1.0 and unlocks
			// them.
			final boolean proximity = (event.values[0] / event.sensor.getMaximumRange() < 0.25f);
			for (int id : PushCallViewActivity.DIGIT_BUTTON_IDS)
			{
				this.activity.findViewById(id).setEnabled(!proximity);
			}
			this.activity.findViewById(R.id.hangup).setEnabled(!proximity);
			this.activity.findViewById(R.id.speaker).setEnabled(!proximity);
			this.activity.setScreenDimmed(proximity);
		}
	}
}
