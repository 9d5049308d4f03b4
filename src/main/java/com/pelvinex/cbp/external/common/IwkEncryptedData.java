/*
 * Holds two assertion byte arrays and a device id kept in the settings row. The arrays are stored
 * and returned as given, without copies, so callers share them with this object.
 */
package com.pelvinex.cbp.external.common;

/**
 * Assertions and device id kept in the settings row.
 */
public class IwkEncryptedData {
    private byte[] sdkAssertion;
    private byte[] maAssertion;
    private byte[] deviceId;

    public byte[] getSdkAssertion() {
        return sdkAssertion;
    }

    public void setSdkAssertion(byte[] sdkAssertion) {
        this.sdkAssertion = sdkAssertion;
    }

    public byte[] getMaAssertion() {
        return maAssertion;
    }

    public void setMaAssertion(byte[] maAssertion) {
        this.maAssertion = maAssertion;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }
}
