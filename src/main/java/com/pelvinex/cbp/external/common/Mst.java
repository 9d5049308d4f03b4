/*
 * Holds a token's magnetic-stripe values, the cvv and the service code, as strings that stay null
 * until set.
 */
package com.pelvinex.cbp.external.common;

/**
 * Magnetic-stripe data of a token.
 */
public class Mst {
    private String cvv;
    private String svcCode;

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getSvcCode() {
        return svcCode;
    }

    public void setSvcCode(String svcCode) {
        this.svcCode = svcCode;
    }
}
