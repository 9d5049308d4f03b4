/*
 * Holds an in-app payment data request: encryption metadata, a client-side request id, the
 * transaction part as a nested PaymentRequest, and the atc as a string. Nothing here validates the
 * fields, and each stays null until it is set.
 */
package com.pelvinex.cbp.external.common;

/**
 * In-app payment data request.
 */
public class PaymentDataRequest {
    private String encryptionMetaData;
    private String clientPaymentDataID;
    private PaymentRequest paymentRequest;
    private String atc;

    public String getEncryptionMetaData() {
        return encryptionMetaData;
    }

    public void setEncryptionMetaData(String encryptionMetaData) {
        this.encryptionMetaData = encryptionMetaData;
    }

    public String getClientPaymentDataID() {
        return clientPaymentDataID;
    }

    public void setClientPaymentDataID(String clientPaymentDataID) {
        this.clientPaymentDataID = clientPaymentDataID;
    }

    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    public void setPaymentRequest(PaymentRequest paymentRequest) {
        this.paymentRequest = paymentRequest;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }
}
