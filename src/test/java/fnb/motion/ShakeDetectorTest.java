/*
 * Feeds ShakeDetector accelerometer samples that move only on the x axis and counts the
 * MotionCallback calls it makes. The same 0, 0, 10, 0 jolt is replayed twice. The first time, 10
 * ms apart, it must fire exactly once. The second time, 100 ms apart after a reset, it must not
 * fire at all.
 */
package fnb.motion;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShakeDetectorTest {

    private static SensorEvent sample(long millis, float x) {
        // Sensor timestamps are in nanoseconds. For example, 1010 ms becomes 1,010,000,000 ns.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setTimestamp(millis * 1000000L).setValues(new float[]{x, 0f, 0f}).build();
    }

    @Test
    public void twoSpikesWithin40msFireOnce() {
        final List<MotionListener> fired = new ArrayList<MotionListener>();
        ShakeDetector detector = new ShakeDetector(new MotionCallback() {
            public void onMotionDetected(MotionListener type) {
                fired.add(type);
            }
        });
        // still, then a jolt to 10 and back: two acceleration spikes 10 ms apart
        long[] t = {1000, 1010, 1020, 1030};
        float[] x = {0f, 0f, 10f, 0f};
        for (int i = 0; i < t.length; i++) detector.onSensorEvent(sample(t[i], x[i]));
        // One callback only, and the callback passes the detector itself as its MotionListener
        // argument.
        assertEquals(1, fired.size());
        assertEquals(detector, fired.get(0));

        // the same jolt spread over 100 ms steps stays below the threshold
        fired.clear();
        // Clears the detector's earlier samples, so the first jolt cannot count toward the second
        // run.
        detector.reset();
        // Sample times are 2000, 2100, 2200 and 2300 ms, with the same x values as before.
        for (int i = 0; i < t.length; i++) detector.onSensorEvent(sample(2000 + 100 * i, x[i]));
        assertEquals(0, fired.size());
    }
}
