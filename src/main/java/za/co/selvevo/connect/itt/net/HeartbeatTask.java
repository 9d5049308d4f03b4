/*
 * Runs on each tick of the monitor's timer. It stops the timer when ping.enabled is false. It
 * closes the session and stops the timer once the link has been idle longer than ping.timeout
 * (25000 ms by default). Otherwise it calls CM.onPingTimer at most once per ping.interval (5000 ms
 * by default).
 */
package za.co.selvevo.connect.itt.net;

import java.util.Timer;
import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {
	final HeartbeatMonitor heartbeat;
	final FesterConnection session;

	HeartbeatTask(final HeartbeatMonitor heartbeat, final FesterConnection session) {
		super();
		this.heartbeat = heartbeat;
		this.session = session;
	}

	@Override
	public final void run() {
		final long now = System.currentTimeMillis();
		final long timeIdle = now - heartbeat.lastActivity;
		final boolean enabled = CM.readBooleanConfig(heartbeat.manager, "ping.enabled");
		// maximum idle time before the connection is closed
		final long timeout = CM.readLongConfig(heartbeat.manager, "ping.timeout", 25000L);
		// minimum period between pings
		final long interval = CM.readLongConfig(heartbeat.manager, "ping.interval", 5000L);
		if (!enabled) {
			// pings are disabled, stop the timer
			final Timer pingWaiter = heartbeat.pingTimer.getAndSet(null);
			if (pingWaiter != null)
				pingWaiter.cancel();
		} else if (timeIdle > timeout) {
			// cancel timer
			final Timer pingWaiter = heartbeat.pingTimer.getAndSet(null);
			if (pingWaiter != null)
				pingWaiter.cancel();
			// close the idle connection
			session.close();
		} else if (interval <= now - heartbeat.lastPingSent) {
			// lastPingSent starts at 0, so the first tick that reaches this branch pings at once.
			heartbeat.lastPingSent = now;
			CM.onPingTimer(heartbeat.manager, heartbeat);
		}
	}
}
