/*
 * Describes the device for enrolment requests. Fields stay null until init runs.
 */
package com.pelvinex.cbp.external.common;

import android.content.Context;
import android.os.Build;

/**
 * Device description sent with enrolment requests.
 */
public class DeviceInfo {
    private String osType;
    private String osVersion;
    private String deviceModel;
    private String deviceManufacturer;
    private String deviceLocation;

    /**
     * Each call replaces all five fields: the OS type is fixed, three fields come from
     * android.os.Build, and the location is the caller's string as given.
     */
    public void init(Context context, String lastKnownLatLng) {
        osType = "ANDROID";
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        deviceManufacturer = Build.MANUFACTURER;
        deviceLocation = lastKnownLatLng;
    }
}
