package com.pelvinex.cbp.external.enp;

/**
 * Request to provision a token for a card.
 */
public class ProvisionRequestWithPanData {
    private String encPaymentInstrument;

    public String getEncPaymentInstrument() {
        return encPaymentInstrument;
    }

    public void setEncPaymentInstrument(String encPaymentInstrument) {
        this.encPaymentInstrument = encPaymentInstrument;
    }
}
