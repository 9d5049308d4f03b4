package com.radiusnetworks.ibeacon;

import java.util.Collection;

/**
 * Stand-in for the Radius Networks Android iBeacon library's RangeNotifier (shipped obfuscated as
 * com.radiusnetworks.ibeacon.h): a(beacons, region) = didRangeBeaconsInRegion, once a scan cycle.
 */
public interface h {
    void a(Collection<b> beacons, i region);
}
