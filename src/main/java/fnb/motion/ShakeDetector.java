package fnb.motion;

import android.hardware.SensorEvent;

/**
 * Fires on two second-derivative spikes of squared magnitude less than 40 ms apart.
 */
public class ShakeDetector implements MotionListener {

    private static final String TAG = ShakeDetector.class.getSimpleName();

    private ShakeState state = new ShakeState();

    // The shake events callback
    private final MotionCallback callback;

    private boolean useX = true;

    private boolean useY = true;

    private boolean useZ = true;

    private boolean adaptive = true;

    private boolean adapting = true;

    // The smoothed speed
    private double smoothedValue = 0.0;

    private double smoothedDerivative = 0.0;

    private double threshold = 640000.0f;

    public ShakeDetector(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        state = new ShakeState();
        smoothedValue = 0.0;
        smoothedDerivative = 0.0;
        threshold = 640000.0;
    }

    @Override
    public final void onSensorEvent(SensorEvent event) {
        double value = 0.0;
        if (useX)
            value += event.values[0] * event.values[0];
        if (useY)
            value += event.values[1] * event.values[1];
        if (useZ)
            value += event.values[2] * event.values[2];
        // Compare the difference to the threshold, and if exceeded handle it
        if (state.timestamp != 0) {
            // Time delta in seconds
            double dt = (event.timestamp - state.timestamp) / 1000000000.0;
            // Calculate the speed
            double dvdt = (value - state.previousValue) / dt;
            // Calculate the acceleration
            double dvddt = (dvdt - state.previousDerivative) / dt;
            // Smoothen the speed and acceleration
            smoothedValue = 0.99 * smoothedValue + (1.0 - 0.99) * dvdt;
            smoothedDerivative = 0.99 * smoothedDerivative + (1.0 - 0.99) * dvddt;
            // Save the current speed
            state.previousDerivative = dvdt;
            // Check if the acceleration is over the threshold
            if (Math.abs(dvddt) > threshold) {
                // check time between impulses, needs to be less than 40 milliseconds between them
                if (state.lastEventTime != 0 && (event.timestamp - state.lastEventTime) / 1000000 < 40) {
                    callback.onMotionDetected(this);
                    if (adaptive)
                        threshold = 0.9 * threshold + (1.0 - 0.9) * Math.abs(dvddt / 2);
                }
                // Every spike over the threshold restarts the 40 ms gap, whether or not it fired.
                state.lastEventTime = event.timestamp;
            }
        }
        state.timestamp = event.timestamp;
        state.previousValue = value;
    }

    @Override
    public final void adjust(boolean up, double amount) {
        if (adapting) {
            // Changes only the threshold. amount 1 scales it by 0.75 or 1.25.
            if (up)
                threshold = threshold * (1.0 - 0.25 * amount);
            else
                threshold = threshold * (1.0 + 0.25 * amount);
        }
    }

}
