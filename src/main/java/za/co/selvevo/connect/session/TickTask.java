package za.co.selvevo.connect.session;

import java.util.TimerTask;

/**
 * Timer task that runs one {@link SessionTimer} tick.
 */
final class TickTask extends TimerTask {
    final SessionTimer session;

    TickTask(final SessionTimer session) {
        super();
        this.session = session;
    }

    @Override
    public final void run() {
        // Runs on the timer's thread; tick takes the SessionTimer lock itself.
        session.tick();
    }
}
