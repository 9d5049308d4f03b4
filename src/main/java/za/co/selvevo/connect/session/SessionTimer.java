package za.co.selvevo.connect.session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * Tracks flag and timeout-related state
 */
public final class SessionTimer{
    final FNBApp app;
    /** Milliseconds without activity before the session is terminated */
    public long timeoutMillis = 75 * 10000L;
    /** Time of the last recorded activity */
    long lastActivityMillis = System.currentTimeMillis();
    /** Informs us whether the app is in the foreground or background */
    private boolean foreground = true;
    /**
     * Clamped to -5000..5000. Reaching -5000 switches to background and reaching 5000 switches
     * back to foreground, so the gap between them keeps the state from flipping on every tick.
     */
    private int activityScore = 0;
    /** Named activity flags; any flag set to true counts as activity */
    private Map<String, Boolean> activeFlags = new HashMap<String, Boolean>();
    long lastTickMillis = 0L;

    SessionTimer(FNBApp app) {
        this.app = app;
        // 75 * 10000L is 750,000 ms, which is 12.5 minutes without activity before the session
        // ends.
        timeoutMillis = 75 * 10000L;
    }

    public final void cancelTask() {
        // getAndSet takes the pending task and clears it in one step, so only one caller cancels a
        // given task.
        TimerTask prev = this.app.pendingTask.getAndSet(null);
        if (prev != null) {
            prev.cancel();
        }
    }

    /**
     * Sets or clears a named activity flag.
     */
    final synchronized void setFlag(final boolean on, final String flagName) {
        // Synchronized like tick, which iterates this HashMap.
        this.activeFlags.put(flagName, on);
    }

    /**
     * Timer tick: ends the session once the timeout has passed and posts foreground and
     * background changes.
     */
    final synchronized void tick() {
        final long now = System.currentTimeMillis();

        // Check for a timeout
        if ((now - this.lastActivityMillis) > this.timeoutMillis) {
            EventBus.getInstance().post(new Event(EventType.CM_LOGGEDOFF));
            this.app.shutdown();
        }

        // Determine if we are "in the foreground" or not.
        boolean active = true;
        for (Iterator<Map.Entry<String, Boolean>> it = this.activeFlags.entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, Boolean> next = it.next();
            if (next.getValue()) {
                active = false;
            }
        }
        // With no flag set the score drops by the elapsed time, otherwise it jumps up
        this.activityScore += active ? (this.lastTickMillis == 0L ? 0L : this.lastTickMillis - now) : 100000L;
        // Example: starting from 5000, ticks with no flag set reach -5000 after 10,000 ms of
        // elapsed time. One tick with any flag set goes straight back to 5000.
        this.activityScore = Math.min(Math.max(this.activityScore, -5000), 5000);
        this.lastTickMillis = now;

        final EventBus bus = EventBus.getInstance();
        // Events are posted only when the state changes, not on every tick.
        if ((this.activityScore <= -5000) && this.foreground) {
            this.foreground = false;
            bus.post(new Action(ActionType.CM_BACKGROUND));
        } else if ((this.activityScore >= 5000) && !this.foreground) {
            this.foreground = true;
            bus.post(new Action(ActionType.CM_FOREGROUND));
        }
    }
}
