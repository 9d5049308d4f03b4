/*
 * Dims the call screen and disables the digit pad, hangup and speaker buttons while something is
 * close to the proximity sensor, and undoes both when it moves away.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import za.co.selvevo.connect.session.R;

final class CallProximityListener implements SensorEventListener
{
    final TemplateCallViewActivity activity;

    CallProximityListener(final TemplateCallViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The first reading is taken as a fraction of the sensor's maximum range: a reading of 1.0
        // on a 5.0 range gives 0.2, below 0.25, so the controls are disabled and the screen dims.
        if (event.values.length > 0)
        {
            // Enable/disable the digit pad and the hangup and speaker buttons.
            boolean smallDistance = (event.values[0] / event.sensor
                    .getMaximumRange()) < 0.25f;

            for (int digitId : TemplateCallViewActivity.DIGIT_IDS)
            {
                activity.findViewById(digitId).setEnabled(!smallDistance);
            }

            activity.findViewById(R.id.hangup).setEnabled(!smallDistance);
            activity.findViewById(R.id.speaker).setEnabled(!smallDistance);

            activity.setScreenDimmed(smallDistance);
        }
    }
}
