/*
 * Builds an outgoing LAGRP frame from session state, taking the timestamp from the caller, and
 * serializes it as a bare 12-byte header.
 */
package fnb.frame;

import fnb.session.Session;

public class LagReplyFrame extends IaxFrame {
    private static final String TAG = LagReplyFrame.class.getSimpleName();

    public LagReplyFrame(Session session, int timestamp) {
        super(FrameSubclass.LAGRP, session.id, session.status, session.expectedSequence, session.unackedCount, timestamp);
    }

    @Override
    public final byte[] serialize() {
        return encodeElements();
    }
}
