/*
 * Mutable holder of four byte arrays; the two-argument constructor fills the first and fourth, and
 * the others stay null until their setters run.
 */
package com.pelvinex.cbp.sdk.model;

public class CryptoParams {

    private byte[] firstArray;
    private byte[] secondArray;
    private byte[] thirdArray;
    private byte[] fourthArray;

    /**
     * Creates crypto parameters.
     */
    public CryptoParams() {
    }

    /**
     * Creates crypto parameters with the first and fourth arrays.
     */
    public CryptoParams(byte[] keyId, byte[] encCryptoDevice) {
        // Stores the caller's arrays without copying, so later changes to them show through the
        // getters.
        this.firstArray = keyId;
        this.fourthArray = encCryptoDevice;
    }

    public void setFirstArray(byte[] keyId) {
        this.firstArray = keyId;
    }

    public byte[] getFirstArray() {
        return firstArray;
    }

    public void setSecondArray(byte[] encCryptoDeviceData) {
        this.secondArray = encCryptoDeviceData;
    }

    public byte[] getSecondArray() {
        return secondArray;
    }

    public void setThirdArray(byte[] iv) {
        this.thirdArray = iv;
    }

    public byte[] getThirdArray() {
        return thirdArray;
    }

    public void setFourthArray(byte[] encCryptoDevice) {
        this.fourthArray = encCryptoDevice;
    }

    public byte[] getFourthArray() {
        return fourthArray;
    }
}
