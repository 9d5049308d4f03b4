package com.radiusnetworks.ibeacon.service;

/**
 * Stand-in for the Radius Networks Android iBeacon library's service.StartRMData: the payload of a
 * start/stop ranging or monitoring message to the scanning service.
 */
public class StartRMData {

    public final RegionData regionData;
    public final String callbackPackageName;
    public final long scanPeriod;
    public final long betweenScanPeriod;

    public StartRMData(RegionData regionData, String callbackPackageName, long scanPeriod, long betweenScanPeriod) {
        this.regionData = regionData;
        this.callbackPackageName = callbackPackageName;
        this.scanPeriod = scanPeriod;
        this.betweenScanPeriod = betweenScanPeriod;
    }
}
