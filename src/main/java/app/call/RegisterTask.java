package app.call;

import java.util.TimerTask;

/**
 * Sends the controller's registration request each time it runs.
 */
final class RegisterTask extends TimerTask {
    private final AsteriskCallController controller;

    RegisterTask(AsteriskCallController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AsteriskCallController.sendRegistration(controller);
    }
}
