package za.co.selvevo.connect.itt.loc;

import java.util.TimerTask;

import za.co.selvevo.connect.itt.entity.BeaconRange;

/*
 * Timer task for cancelling range.
 */
final class RangeExpiryTask extends TimerTask {

    /** Service reference. */
    final RangeService service;

    /** Range being monitored. */
    final BeaconRange range;

    /**
     * Instantiate timer task.
     *
     * @param service range service
     * @param range range to monitor
     */
    RangeExpiryTask(final RangeService service, final BeaconRange range) {
        super();
        this.service = service;
        this.range = range;
    }

    @Override
    public void run() {
        // Runs on the Timer's own thread. The task keeps the service and range reachable until it
        // runs or is cancelled.
        RangeService.expireRange(this.service, this.range);
    }
}
