/*
 * Detects motion by correlating recent rates of change of the squared sensor magnitude with a
 * fixed shape of 21 weights. Each event after the first writes its rate into a ring buffer. Once
 * 21 rates exist and the detector isn't suspended, the mean-centred kernel and the mean-centred
 * window are multiplied slot by slot, oldest first, and averaged. Results above the threshold fire
 * the callback and, while adaptive, pull the threshold toward the result divided by gain, never
 * below 50.
 */
package fnb.motion;

import android.hardware.SensorEvent;

public class VarianceDetector implements MotionListener {

    private static final String TAG = VarianceDetector.class.getSimpleName();

    private final MotionCallback callback;

    private SampleState state = new SampleState();

    private boolean useX = true;

    private boolean useY = true;

    private boolean useZ = true;

    private boolean adaptive = true;

    private boolean adapting = true;

    private double threshold = 96.0;

    private double gain = 1.5;

    private final static int WINDOW_SIZE = 21;

    private final static double[] KERNEL = {0.000, 0.000, 0.000, 0.000, 0.000, 0.008, 0.016, 0.032, 0.144,
            1.000, 0.952, 0.320, 0.112, 0.064, 0.048, 0.032, 0.016, 0.008, 0.000, 0.000, 0.000};

    /**
     * Set once in the static block: the weights sum to 2.752, so the mean is about 0.131.
     */
    private final static double meanKernel;

    private double[] window = new double[WINDOW_SIZE];

    private int writeIndex = 0;

    private int sampleCount = 0;

    private double smoothedVariance = 0.0;

    /**
     * Static, so one value is shared by every instance; reset leaves it alone.
     */
    private static double smoothing = 0.999;

    /**
     * While true, the window still fills but nothing is evaluated or reported; in the shown code
     * only reset writes this flag.
     */
    private boolean suspended = false;

    static {
        double tot = 0;
        for (double k : KERNEL)
            tot += k;
        meanKernel = tot / WINDOW_SIZE;
    }

    public VarianceDetector(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        state = new SampleState();
        threshold = 96.0;
        gain = 1.5;
        window = new double[WINDOW_SIZE];
        writeIndex = 0;
        sampleCount = 0;
        smoothedVariance = 0.0;
        suspended = false;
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
        if (state.timestamp != 0) {
            // Time delta in seconds
            double dt = (event.timestamp - state.timestamp) / 1000000000.0;
            // Calculate slope of sample wrt time delta of last sample
            double slope = (value - state.value) / dt;
            // Add new slope to sliding window
            window[writeIndex] = slope;
            // Increment writeIndex
            writeIndex = (writeIndex + 1) % WINDOW_SIZE;
            // increment sampleCount
            sampleCount++;
        }
        // The check below sits outside the timestamp guard, yet sampleCount stays zero on the
        // first event, so the first evaluation waits for the 22nd event.
        state.timestamp = event.timestamp;
        state.value = value;
        // once full calculate convolution of KERNEL onto sliding window
        // to determine the current variance of the signal
        if (sampleCount >= WINDOW_SIZE && !suspended) {
            // Mean of the sliding window
            double meanWindow = 0.0;
            for (double k : window)
                meanWindow += k;
            meanWindow /= WINDOW_SIZE;
            double variance = 0.0;
            // Starting at writeIndex visits the oldest rate first, lining it up with KERNEL[0].
            int index = writeIndex;
            for (int i = 0; i < WINDOW_SIZE; ++i) {
                // Because both sides are centred, a window holding one constant rate scores zero
                // apart from rounding.
                variance += (KERNEL[i] - meanKernel) * (window[index] - meanWindow);
                ++index;
                index %= WINDOW_SIZE;
            }
            variance /= WINDOW_SIZE;
            smoothedVariance = (smoothing) * smoothedVariance + (1.0 - smoothing) * variance;
            // if convolution result exceeds the threshold
            // then perform callback
            if (variance > threshold) {
                callback.onMotionDetected(this);
                if (adaptive)
                    threshold = Math.max(50.0, 0.9 * threshold + (1.0 - 0.9) * (variance / gain));
            }
        }
    }

    @Override
    public final void adjust(boolean up, double value) {
        if (adapting) {
            // Down with value 2 takes gain from 1.5 to 1.0 and the threshold from 96 to 144.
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
