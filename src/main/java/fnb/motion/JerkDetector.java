/*
 * Detects jerky motion from the rate of change of the squared magnitude of the enabled axes. Each
 * event after the first forms that rate against the previous sample and folds it into an
 * exponential average. When the square of that average passes the threshold, the callback fires
 * and, while adaptive, the threshold moves toward the hit size divided by gain. adjust shifts gain
 * and threshold for callers.
 */
package fnb.motion;

import android.hardware.SensorEvent;

public class JerkDetector implements MotionListener {

    private static final String TAG = JerkDetector.class.getSimpleName();

    private JerkState state = new JerkState();

    private final MotionCallback callback;

    private boolean useX = true;

    private boolean useY = true;

    private boolean useZ = true;

    private boolean adaptive = true;

    private boolean adapting = true;

    private double smoothedValue = 0.0f;

    private double smoothedDerivative = 0.0f;

    private double threshold = 12000.0f;

    private double gain = 3.0f;

    public JerkDetector(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        state = new JerkState();
        smoothedValue = 0.0f;
        smoothedDerivative = 0.0f;
        threshold = 12000.0f;
        gain = 3.0f;
    }

    @Override
    public final void onSensorEvent(SensorEvent event) {
        double value = 0.0f;
        if (useX)
            value += event.values[0] * event.values[0];
        if (useY)
            value += event.values[1] * event.values[1];
        if (useZ)
            value += event.values[2] * event.values[2];
        // The first event only seeds the state, because no earlier sample exists to form a rate.
        if (state.timestamp != 0) {
            // Time delta in seconds
            double dt = (event.timestamp - state.timestamp) / 1000000000.0;
            // calculate "speed"
            double dvdt = (value - state.previousValue) / dt;
            // calculate "acceleration"
            double dvddt = (dvdt - state.previousDerivative) / dt;
            // Smoothen the speed and acceleration
            smoothedValue = 0.99 * smoothedValue + (1.0 - 0.99) * dvdt;
            smoothedDerivative = 0.99 * smoothedDerivative + (1.0 - 0.99) * dvddt;
            // Track the previous delta
            state.previousDerivative = dvdt;
            double y = smoothedValue * smoothedValue;
            // With weight 0.01, a single rate of 100000 after a zero history gives a smoothed
            // value of 1000, so y = 1,000,000 and exceeds 12000.
            if (y > threshold) {
                callback.onMotionDetected(this);
                // Continuing that example with gain 3, the threshold becomes 10800 + 33333, about
                // 44133.
                if (adaptive)
                    threshold = 0.9 * threshold + (1.0 - 0.9) * (y / gain);
            }
        }
        state.timestamp = event.timestamp;
        state.previousValue = value;
    }

    @Override
    public final void adjust(boolean up, double value) {
        if (adapting) {
            // Up with value 1 adds 0.25 to gain and scales the threshold by 0.75, so hits come
            // more easily; down lowers gain only while it stays positive and scales the threshold
            // by 1.25.
            if (up) {
                gain += 0.25 * value;
                threshold *= (1.0 - 0.25 * value);
            } else {
                if (gain > 0.25 * value)
                    gain -= 0.25 * value;
                threshold *= (1.0 + 0.25 * value);
            }
        }
    }

}
