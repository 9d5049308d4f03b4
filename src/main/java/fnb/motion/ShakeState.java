/*
 * Previous sample and rate, plus the timestamp of the last over-threshold event.
 */
package fnb.motion;

final class ShakeState {

    long timestamp = 0;

    long lastEventTime = 0;

    double previousValue = 0.0;

    double previousDerivative = 0.0;

}
