package com.radiusnetworks.ibeacon.service;

import com.radiusnetworks.ibeacon.i;

/**
 * Stand-in for the Radius Networks Android iBeacon library's service.RegionData: a region as sent
 * to the scanning service.
 */
public class RegionData {

    public final i region;

    public RegionData(i region) {
        this.region = region;
    }
}
