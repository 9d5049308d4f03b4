/*
 * Control frame for the stop-sounds subclass; it can only be built from a received header.
 */
package fnb.frame;

public class StopSounds extends ControlFrame {
    private static final String TAG = StopSounds.class.getSimpleName();

    private StopSounds(ControlHeader header) {
        super(header);
    }

    public static StopSounds fromHeader(ControlHeader header) {
        return new StopSounds(header);
    }
}
