/*
 * Mutable bean for one token as listed to the app, with every field null until its setter runs.
 */
package com.pelvinex.cbp.sdk.facade.data;

/**
 * A stored token as the app lists it.
 */
public class TokenData {
    private String vProvisionedTokenID;
    private TokenKey tokenKey;
    private String paymentInstrumentLast4;
    private String tokenLast4;
    /**
     * Holds the status as a String rather than the TokenStatus enum. TokenStatus.getValue gives
     * the enum's name in that form, for example ACTIVE.
     */
    private String tokenStatus;

    public String getVProvisionedTokenID() {
        return vProvisionedTokenID;
    }

    public void setVProvisionedTokenID(String vProvisionedTokenID) {
        this.vProvisionedTokenID = vProvisionedTokenID;
    }

    public TokenKey getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(TokenKey tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getPaymentInstrumentLast4() {
        return paymentInstrumentLast4;
    }

    public void setPaymentInstrumentLast4(String paymentInstrumentLast4) {
        this.paymentInstrumentLast4 = paymentInstrumentLast4;
    }

    public String getTokenLast4() {
        return tokenLast4;
    }

    public void setTokenLast4(String tokenLast4) {
        this.tokenLast4 = tokenLast4;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }

    public void setTokenStatus(String tokenStatus) {
        this.tokenStatus = tokenStatus;
    }
}
