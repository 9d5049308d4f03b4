/*
 * Stops the controller's current recording session on a separate thread. It is started when a
 * REJECT arrives, and a null session is skipped.
 */
package app.call;

import fnb.control.RecordingSession;

final class CallReleaseThread extends Thread {
    final AsteriskCallController owner;

    CallReleaseThread(AsteriskCallController owner) {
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
