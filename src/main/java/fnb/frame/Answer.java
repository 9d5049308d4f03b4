package fnb.frame;

/**
 * Control frame signalling that the call has been answered.
 */
public class Answer extends ControlFrame {
    private static final String TAG = Answer.class.getSimpleName();

    public Answer(fnb.session.Session session) {
        super(ControlType.ANSWER, session);
    }

    private Answer(ControlHeader header) {
        super(header);
    }

    /**
     * Wraps a received header; outgoing answers use the session constructor.
     */
    public static Answer fromHeader(ControlHeader header) {
        return new Answer(header);
    }
}
