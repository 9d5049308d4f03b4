/*
 * Holds the five byte arrays the issuer supplies at registration: the device id, the encryption
 * and signing exponents, and the two certificates. VisaSdkBase.onBoardDeviceKeys writes each of
 * them to its own file, so all five must be set before that call.
 */
package com.pelvinex.cbp.external.common;

/**
 * Keys and certificates the issuer hands the device at registration.
 */
public class IssuerCerts {
    private byte[] deviceID;
    private byte[] encExponent;
    private byte[] signExponent;
    private byte[] encCert;
    private byte[] signCert;

    public byte[] getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(byte[] deviceID) {
        this.deviceID = deviceID;
    }

    public byte[] getEncExponent() {
        return encExponent;
    }

    public void setEncExponent(byte[] encExponent) {
        this.encExponent = encExponent;
    }

    public byte[] getSignExponent() {
        return signExponent;
    }

    public void setSignExponent(byte[] signExponent) {
        this.signExponent = signExponent;
    }

    public byte[] getEncCert() {
        return encCert;
    }

    public void setEncCert(byte[] encCert) {
        this.encCert = encCert;
    }

    public byte[] getSignCert() {
        return signCert;
    }

    public void setSignCert(byte[] signCert) {
        this.signCert = signCert;
    }
}
