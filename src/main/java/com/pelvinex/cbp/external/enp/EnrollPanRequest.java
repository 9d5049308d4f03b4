/*
 * Carries the card to enrol only as an encrypted payment-instrument string, with no clear card
 * fields.
 */
package com.pelvinex.cbp.external.enp;

/**
 * Request to enrol a card.
 */
public class EnrollPanRequest {
    private String encPaymentInstrument;

    public String getEncPaymentInstrument() {
        return encPaymentInstrument;
    }

    public void setEncPaymentInstrument(String encPaymentInstrument) {
        this.encPaymentInstrument = encPaymentInstrument;
    }
}
