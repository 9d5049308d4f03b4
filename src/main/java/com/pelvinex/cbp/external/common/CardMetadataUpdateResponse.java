/*
 * Holds a card metadata update: the enrollment id it applies to and the new PaymentInstrument,
 * meaning the last four digits and the expiry. Fields stay null until they are set.
 */
package com.pelvinex.cbp.external.common;

/**
 * Server message with new card metadata for an enrolled PAN.
 */
public class CardMetadataUpdateResponse {
    private String vPanEnrollmentID;
    private PaymentInstrument paymentInstrument;

    public String getVPanEnrollmentID() {
        return vPanEnrollmentID;
    }

    public void setVPanEnrollmentID(String vPanEnrollmentID) {
        this.vPanEnrollmentID = vPanEnrollmentID;
    }

    public PaymentInstrument getPaymentInstrument() {
        return paymentInstrument;
    }

    public void setPaymentInstrument(PaymentInstrument paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }
}
