package com.pelvinex.cbp.external.common;

/**
 * Transaction part of an in-app payment data request.
 */
public class PaymentRequest {
    private String transactionType;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
