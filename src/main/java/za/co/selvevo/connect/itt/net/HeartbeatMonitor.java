package za.co.selvevo.connect.itt.net;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Monitor class for {@link FesterConnection} failures and / or idle-link detection
 */
final class HeartbeatMonitor {
	final CM manager;
	AtomicReference<Timer> pingTimer;
	long lastActivity;
	long lastPingSent;

	HeartbeatMonitor(final CM manager) {
		super();
		this.manager = manager;
		this.pingTimer = new AtomicReference<Timer>();
		this.lastActivity = System.currentTimeMillis();
		this.lastPingSent = 0L;
		// ensure that only one monitor is active
		final HeartbeatMonitor pinger = manager.pendingConnect.getAndSet(this);
		if (pinger != null)
			// stop any pending pings
			pinger.cancel();
	}

	/**
	 * Cancels the active ping timer
	 */
	final synchronized void cancel() {
		// getAndSet makes repeated cancels harmless.
		final Timer existing = pingTimer.getAndSet(null);
		if (existing != null)
			existing.cancel();
	}

	/**
	 * Starts keep-alive wait timer
	 */
	final synchronized void start(final FesterConnection tunnel) {
		// With pings disabled no new timer starts and any existing one is left as is.
		if (CM.readBooleanConfig(manager, "ping.enabled")) {
			final Timer newMonitor = new Timer();
			lastActivity = System.currentTimeMillis();
			final Timer pingWaiter = pingTimer.getAndSet(newMonitor);
			if (pingWaiter != null)
				pingWaiter.cancel();
			// initial wait 5 seconds, interval 1 second
			newMonitor.schedule(new HeartbeatTask(this, tunnel), 5000L, 1000L);
		}
	}
}
