/*
 * Pairs a motion source with a magnitude; consumed is its only mutable field.
 */
package fnb.motion;

public final class ShakeEvent {

    public final MotionListener source;

    public final double magnitude;

    public boolean consumed = false;

    public ShakeEvent(MotionListener source, double magnitude) {
        this.source = source;
        this.magnitude = magnitude;
    }

}
