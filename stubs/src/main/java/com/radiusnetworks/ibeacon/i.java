package com.radiusnetworks.ibeacon;

/**
 * Stand-in for the Radius Networks Android iBeacon library's Region (shipped obfuscated as
 * com.radiusnetworks.ibeacon.i): the beacons with this uuid, major and minor (null = any), named by
 * the unique id d.
 */
public class i implements Cloneable {

    public final String a;
    public final Integer b;
    public final Integer c;
    public final String d;

    public i(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.d = uniqueId;
        this.a = proximityUuid;
        this.b = major;
        this.c = minor;
    }

    /** matchesIBeacon */
    public boolean a(b beacon) {
        return (a == null || a.equalsIgnoreCase(beacon.uuid))
                && (b == null || b.intValue() == beacon.major)
                && (c == null || c.intValue() == beacon.minor);
    }

    @Override
    public Object clone() {
        return new i(d, a, b, c);
    }
}
