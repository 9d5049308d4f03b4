package app.call;

import java.util.TimerTask;

/**
 * Sends the controller's keep-alive ping each time it runs.
 */
final class KeepAliveTask extends TimerTask {
    private final AsteriskCallController controller;

    KeepAliveTask(AsteriskCallController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AsteriskCallController.sendPing(controller);
    }
}
