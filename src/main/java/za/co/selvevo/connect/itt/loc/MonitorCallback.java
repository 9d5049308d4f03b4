package za.co.selvevo.connect.itt.loc;

/**
 * Monitor callback for telling app about in/out of range transitions.
 */
final class MonitorCallback implements com.radiusnetworks.ibeacon.g {

    /** Service reference. */
    final MonitorService service;

    /**
     * Instantiate monitor callback.
     *
     * @param service
     *            service
     */
    MonitorCallback(final MonitorService service) {
        this.service = service;
    }

    /**
     * Called when beacon enters region.
     *
     * @param region
     *            beacon region
     */
    @Override
    public void a(final com.radiusnetworks.ibeacon.i region) {
        // Only ENTER and EXIT come from this callback; DWELL is never reported here.
        this.service.handleRegionState(region, FenceTransition.ENTER);
    }

    /**
     * Called when beacon exits region.
     *
     * @param region
     *            beacon region
     */
    @Override
    public void b(final com.radiusnetworks.ibeacon.i region) {
        this.service.handleRegionState(region, FenceTransition.EXIT);
    }
}
