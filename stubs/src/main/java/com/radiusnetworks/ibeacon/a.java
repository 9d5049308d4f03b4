package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the Radius Networks Android iBeacon library's BleNotAvailableException (shipped
 * obfuscated as com.radiusnetworks.ibeacon.a): the device has no Bluetooth LE.
 */
public class a extends RuntimeException {
    public a(String message) {
        super(message);
    }
}
