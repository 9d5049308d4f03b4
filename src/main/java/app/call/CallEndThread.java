/*
 * Stops the controller's current recording session on its own thread, so finishCall can return
 * without waiting. A null session is skipped.
 */
package app.call;

import fnb.control.RecordingSession;

final class CallEndThread extends Thread {
    final AsteriskCallController owner;

    CallEndThread(AsteriskCallController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RecordingSession s = owner.mediaStream.get();
        if (s != null) {
            s.stop();
        }
    }
}
