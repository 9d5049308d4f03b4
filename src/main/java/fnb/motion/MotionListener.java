/*
 * Detector contract: consume sensor events, nudge sensitivity, restore initial settings.
 */
package fnb.motion;

import android.hardware.SensorEvent;

public interface MotionListener {

    public void onSensorEvent(SensorEvent event);

    public void adjust(boolean up, double value);

    public void reset();

}
