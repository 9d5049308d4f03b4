/*
 * Holds the one value the server returns on device enrolment, a nonce string.
 */
package com.pelvinex.cbp.external.enp;

/**
 * Server answer to device enrolment.
 */
public class EnrollDeviceResponse {
    private String vServerNonce;

    public String getVServerNonce() {
        return vServerNonce;
    }

    public void setVServerNonce(String vServerNonce) {
        this.vServerNonce = vServerNonce;
    }
}
