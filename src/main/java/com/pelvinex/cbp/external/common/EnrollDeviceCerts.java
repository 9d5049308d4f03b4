/*
 * Holds the device-certificate part of an enrolment: a device id, the confidentiality and
 * integrity keys as raw bytes, and the string ids of the matching integrity and confidentiality
 * certificates.
 */
package com.pelvinex.cbp.external.common;

/**
 * Device certificates of the enrolment message.
 */
public class EnrollDeviceCerts {
    private String deviceId;
    private byte[] confidentialityKey;
    private byte[] integrityKey;
    private String visaIntegrityCertId;
    private String visaConfidentialityCertId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The key getters and setters pass the array itself, not a copy, so changing a returned array
     * also changes the key held here.
     */
    public byte[] getConfidentialityKey() {
        return confidentialityKey;
    }

    public void setConfidentialityKey(byte[] confidentialityKey) {
        this.confidentialityKey = confidentialityKey;
    }

    public byte[] getIntegrityKey() {
        return integrityKey;
    }

    public void setIntegrityKey(byte[] integrityKey) {
        this.integrityKey = integrityKey;
    }

    public String getVisaIntegrityCertId() {
        return visaIntegrityCertId;
    }

    public void setVisaIntegrityCertId(String visaIntegrityCertId) {
        this.visaIntegrityCertId = visaIntegrityCertId;
    }

    public String getVisaConfidentialityCertId() {
        return visaConfidentialityCertId;
    }

    public void setVisaConfidentialityCertId(String visaConfidentialityCertId) {
        this.visaConfidentialityCertId = visaConfidentialityCertId;
    }
}
