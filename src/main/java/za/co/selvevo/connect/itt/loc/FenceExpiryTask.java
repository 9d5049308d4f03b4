package za.co.selvevo.connect.itt.loc;

import java.util.TimerTask;

import za.co.selvevo.connect.itt.entity.BeaconFence;

/*
 * Timer task for cancelling monitoring.
 */
final class FenceExpiryTask extends TimerTask {

    /** Service reference. */
    final MonitorService service;

    /** Fence being monitored. */
    final BeaconFence fence;

    /**
     * Instantiate timer task.
     *
     * @param service
     *            monitor service
     * @param fence
     *            fence to monitor
     */
    FenceExpiryTask(final MonitorService service, final BeaconFence fence) {
        super();
        this.service = service;
        this.fence = fence;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread, not the main thread. The service is passed in explicitly
        // because expireFence is static.
        MonitorService.expireFence(this.service, this.fence);
    }
}
