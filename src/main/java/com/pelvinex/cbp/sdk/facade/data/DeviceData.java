package com.pelvinex.cbp.sdk.facade.data;

/**
 * Device data (deprecated, always empty).
 */
public class DeviceData {
}
