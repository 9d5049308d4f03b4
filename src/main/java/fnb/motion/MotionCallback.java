/*
 * Notified with the detector instance whose detection condition was met.
 */
package fnb.motion;

public interface MotionCallback {

    public void onMotionDetected(MotionListener type);

}
