/*
 * Previous sample's timestamp and per-axis values; timestamp zero means no sample yet.
 */
package fnb.motion;

final class AxisState {

    long timestamp = 0;

    double x = 0.0;

    double y = 0.0;

    double z = 0.0;

}
