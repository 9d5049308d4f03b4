package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the Radius Networks Android iBeacon library's MonitorNotifier (shipped obfuscated as
 * com.radiusnetworks.ibeacon.g): a(region) = didEnterRegion, b(region) = didExitRegion.
 */
public interface g {
    void a(i region);

    void b(i region);
}
