/*
 * Timestamp and squared magnitude of VarianceDetector's previous sample.
 */
package fnb.motion;

final class SampleState {

    long timestamp = 0;

    double value = 0.0;

}
