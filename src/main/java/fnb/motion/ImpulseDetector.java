/*
 * Reports sudden jolts by watching how fast the squared magnitude of the enabled axes changes
 * between sensor events. Each rate enters a six-slot ring buffer and may pull an adaptive scale
 * toward it. Once six rates exist, two fixed buffer positions are normalised by the scale, squared
 * and averaged over six, and the result is checked against the threshold on every event.
 */
package fnb.motion;

import android.hardware.SensorEvent;

public class ImpulseDetector implements MotionListener {

    private static final String TAG = ImpulseDetector.class.getSimpleName();

    private ImpulseState state = new ImpulseState();

    private final MotionCallback callback;

    private boolean useX = true, useY = true, useZ = true;

    private double threshold = 1.25;

    /**
     * Divisor for the rates; it moves only on a rate above half its value and is then clamped to
     * the range 500 to 7500.
     */
    private double scale = 2000.0;

    private final static int WINDOW = 6;

    private final static double[] KERNEL = {0.0, 0.0, 1.0, -1.0, 0.0, 0.0};

    private double[] buffer = new double[WINDOW];

    private int writeIndex = 0;

    private int sampleCount = 0;

    public ImpulseDetector(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        state = new ImpulseState();
        threshold = 1.25;
        scale = 2000.0;
        buffer = new double[WINDOW];
        writeIndex = 0;
        sampleCount = 0;
    }

    @Override
    public final void onSensorEvent(SensorEvent event) {
        double value = 0.0;
        // Squared length with no square root taken, e.g. values 3, 4 and 0 give 25.
        if (useX) value += event.values[0] * event.values[0];
        if (useY) value += event.values[1] * event.values[1];
        if (useZ) value += event.values[2] * event.values[2];
        if (state.timestamp != 0) {
            // Time delta in seconds
            double dt = (event.timestamp - state.timestamp) / 1000000000.0;
            double dvdt = (value - state.value) / dt;
            buffer[writeIndex] = dvdt;
            writeIndex = (writeIndex + 1) % WINDOW;
            ++sampleCount;
            // move the scale towards the highest dv/dt
            if (Math.abs(dvdt) > scale * 0.5) {
                // Puts weight 0.1 on the new rate: a scale of 2000 and a rate of 4000 give 2200.
                scale = 0.9 * scale + (1.0 - 0.9) * Math.abs(dvdt);
                scale = Math.min(Math.max(scale, 500.0), 7500.0);
            }
            // once full calculate convolution of KERNEL onto sliding window
            // to determine the current variance of the signal
            if (sampleCount >= WINDOW) {
                // Initialise accumulator
                double acc = 0.0;
                // writeIndex is the oldest slot, so kernel position i meets the i-th oldest rate.
                int idx = writeIndex;
                // Perform the convolution
                for (int i = 0; i < WINDOW; ++i) {
                    double f = buffer[idx] / scale;
                    f = KERNEL[i] * f;
                    // Squaring drops the kernel's sign, so acc is the sum of the third and fourth
                    // oldest rates squared, divided by the scale squared.
                    acc += f * f;
                    ++idx;
                    idx %= WINDOW;
                }
                // With a scale of 2000 and rates of 6000 and 0 in those slots, acc is 9 / 6 = 1.5,
                // which is above 1.25.
                acc = acc / WINDOW;
                // perform callback if impulse or jostle threshold reached
                if (acc > threshold) {
                    callback.onMotionDetected(this);
                }
            }
        }
        state.timestamp = event.timestamp;
        state.value = value;
    }

    @Override
    public final void adjust(boolean up, double value) {
    }

}
