package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the Radius Networks Android iBeacon library's IBeaconConsumer (shipped obfuscated as
 * com.radiusnetworks.ibeacon.c): a() = onIBeaconServiceConnect, called once bind has connected.
 */
public interface c {
    void a();
}
