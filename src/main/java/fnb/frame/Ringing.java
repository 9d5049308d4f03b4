package fnb.frame;

/**
 * Control frame signalling that the called party is ringing.
 */
public class Ringing extends ControlFrame {
    private static final String TAG = Ringing.class.getSimpleName();

    public Ringing(fnb.session.Session session) {
        super(ControlType.RINGING, session);
    }

    private Ringing(ControlHeader header) {
        super(header);
    }

    /**
     * Wraps a received header; outgoing frames use the session constructor instead.
     */
    public static Ringing fromHeader(ControlHeader header) {
        return new Ringing(header);
    }
}
