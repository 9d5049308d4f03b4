/*
 * Previous timestamp, squared magnitude and rate carried between sensor events.
 */
package fnb.motion;

final class JerkState {

    long timestamp = 0;

    double previousValue = 0.0;

    double previousDerivative = 0.0;

}
