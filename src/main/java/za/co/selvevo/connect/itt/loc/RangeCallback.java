package za.co.selvevo.connect.itt.loc;

import java.util.Collection;

/**
 * Update beacon distances as better distance approximates come in.
 */
final class RangeCallback implements com.radiusnetworks.ibeacon.h {

    /** Service reference. */
    final RangeService service;

    /**
     * Instantiate range callback.
     *
     * @param service
     *            service
     */
    RangeCallback(final RangeService service) {
        this.service = service;
    }

    @Override
    public void a(final Collection<com.radiusnetworks.ibeacon.b> beacons, final com.radiusnetworks.ibeacon.i region) {

        // Ignore empty.
        if (beacons.size() > 0) {

            // Update ranges
            for (com.radiusnetworks.ibeacon.b beacon : beacons) {

                // Update sensor readings
                final double range = beacon.a();
                // Called once per beacon with the same region, so the last beacon in the
                // collection gives the last update. An empty collection produces no call.
                this.service.handleRangeUpdate(region, range);
            }
        }
    }
}
