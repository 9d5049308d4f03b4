package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the Radius Networks Android iBeacon library's IBeacon (shipped obfuscated as
 * com.radiusnetworks.ibeacon.b): one beacon sighting, with its ids, calibrated transmit power and
 * received signal strength. a() is the library's distance estimate in metres from the two.
 */
public class b {

    public final String uuid;
    public final int major;
    public final int minor;
    public final int txPower;
    public final int rssi;

    public b(String uuid, int major, int minor, int txPower, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /** getAccuracy: estimated distance in metres, -1 when there is no signal reading. */
    public double a() {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
