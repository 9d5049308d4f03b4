/*
 * Previous event's timestamp and squared magnitude; zero timestamp means no sample yet.
 */
package fnb.motion;

final class ImpulseState {

    long timestamp = 0;

    double value = 0.0f;

}
