/*
 * Describes the card behind a token by its last four digits and its ExpirationDate only.
 * Provisioning responses and card metadata updates both use it.
 */
package com.pelvinex.cbp.external.common;

/**
 * The card (payment instrument) behind a token.
 */
public class PaymentInstrument {
    private String last4;
    private ExpirationDate expirationDate;

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }
}
