package fnb.motion;

import android.hardware.SensorEvent;

/**
 * Runs the impulse check separately per axis on raw signed values. It gives at most one callback
 * per event.
 */
public class AxisDetector implements MotionListener {

    private static final String TAG = AxisDetector.class.getSimpleName();

    private AxisState state = new AxisState();

    private final MotionCallback callback;

    private boolean useX = true;

    private boolean useY = true;

    private boolean useZ = true;

    private double threshold = 0.5;

    private final static int WINDOW = 6;

    private final static double[] KERNEL = {0.0, 0.0, 1.0, -1.0, 0.0, 0.0};

    private double[] scales = {200.0, 200.0, 200.0};

    private double[] maxVariance = {0.0, 0.0, 0.0};

    private double[] peaks = {0.0, 0.0, 0.0};

    private double[][] history = new double[3][WINDOW];

    private int writeIndex = 0;

    private int sampleCount = 0;

    public AxisDetector(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void reset() {
        state = new AxisState();
        threshold = 0.5;
        scales = new double[]{200.0, 200.0, 200.0};
        maxVariance = new double[]{0.0, 0.0, 0.0};
        peaks = new double[]{0.0, 0.0, 0.0};
        history = new double[3][WINDOW];
        writeIndex = 0;
        sampleCount = 0;
    }

    @Override
    public final void onSensorEvent(SensorEvent event) {
        double x = 0.0, y = 0.0, z = 0.0;
        // Disabled axes stay 0, so their slopes and results stay 0 and never fire.
        if (useX) x += event.values[0];
        if (useY) y += event.values[1];
        if (useZ) z += event.values[2];
        if (state.timestamp != 0) {
            // Time delta in seconds
            double dt = (event.timestamp - state.timestamp) / 1000000000.0;
            // calculate slope of sample wrt time delta of last sample
            double[] dvdts = {0.0, 0.0, 0.0};
            if (useX) dvdts[0] = (x - state.x) / dt;
            if (useY) dvdts[1] = (y - state.y) / dt;
            if (useZ) dvdts[2] = (z - state.z) / dt;
            // Add new slope to sliding window
            history[0][writeIndex] = dvdts[0];
            history[1][writeIndex] = dvdts[1];
            history[2][writeIndex] = dvdts[2];
            // Increment writeIndex
            writeIndex = (writeIndex + 1) % WINDOW;
            // increment sampleCount
            ++sampleCount;
            // update scales[i] value
            for (int i = 0; i < 3; ++i) {
                // move scales[i] towards the highest dv/dt
                if (Math.abs(dvdts[i]) > scales[i] * 0.5) {
                    scales[i] = 0.9 * scales[i] + (1.0 - 0.9) * Math.abs(dvdts[i]);
                    // Clamped to 250 to 1000, narrower than ImpulseDetector's range.
                    scales[i] = Math.min(Math.max(scales[i], 250.0), 1000.0);
                }
                // Keeps the signed slope with the largest magnitude seen since reset.
                if (Math.abs(dvdts[i]) > Math.abs(peaks[i])) peaks[i] = dvdts[i];
            }
            // once full calculate convolution of KERNEL onto sliding window
            // to determine the current variance of each component of the signal
            // if convolution result exceeds threshold declare that an impulse or jostle has occurred
            if (sampleCount >= WINDOW) {
                boolean[] flags = {false, false, false};
                double[] res = {0.0, 0.0, 0.0};

                for (int axis = 0; axis < 3; ++axis) {
                    // Initialise accumulator
                    double acc = 0.0;
                    int idx = writeIndex;
                    // Perform the convolution
                    for (int i = 0; i < WINDOW; ++i) {
                        // Example: slopes 300 and -300 at scale 250 give (1.44 + 1.44) / 6 = 0.48,
                        // which is below 0.5.
                        double f = history[axis][idx] / scales[axis];
                        f = KERNEL[i] * f;
                        acc += f * f;
                        ++idx;
                        idx %= WINDOW;
                    }
                    res[axis] = acc / WINDOW;
                    if (res[axis] > threshold) flags[axis] = true;
                    // track highest variance for that axis
                    if (res[axis] > maxVariance[axis]) maxVariance[axis] = res[axis];
                }
                // perform callback if impulse or jostle threshold reached
                for (int i = 0; i < 3; ++i) {
                    if (flags[i]) {
                        callback.onMotionDetected(this);
                        break;
                    }
                }
            }
        }
        state.timestamp = event.timestamp;
        state.x = x;
        state.y = y;
        state.z = z;
    }

    /**
     * No effect. The threshold stays fixed at 0.5.
     */
    @Override
    public final void adjust(boolean up, double value) {
    }

}
