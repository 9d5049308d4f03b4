/*
 * Holds one token row as plain mutable fields that callers fill through setters. Each setter
 * stores its argument as given, without checks or copies, so every field stays null until it is
 * set. Only the token key and the static parameters can be read back through getters.
 */
package com.pelvinex.cbp.sdk.storage.model;

import com.pelvinex.cbp.external.common.ExpirationDate;
import com.pelvinex.cbp.external.common.Mst;
import com.pelvinex.cbp.external.common.StaticParams;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;

/**
 * A full token row as the token store reads it.
 */
public class CardProfile {
    /**
     * Identifies the token this row describes. getTokenKey returns whatever setTokenKey last
     * stored, or null before that.
     */
    private TokenKey tokenKey;
    private String cardRef;
    private String serviceCode;
    private String currencyCode;
    private String displayName;
    private String tokenRequestorId;
    /**
     * The expiry held before expirationDate. It is a separate field, so setting one date leaves
     * the other untouched.
     */
    private ExpirationDate previousExpirationDate;
    private ExpirationDate expirationDate;
    private String holderName;
    private String issuerCountry;
    private String accountNumber;
    private Mst mstData;
    private StaticParams staticParams;

    public TokenKey getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(TokenKey tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setCardRef(String cardRef) {
        this.cardRef = cardRef;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTokenRequestorId(String tokenRequestorId) {
        this.tokenRequestorId = tokenRequestorId;
    }

    public void setPreviousExpirationDate(ExpirationDate previousExpirationDate) {
        this.previousExpirationDate = previousExpirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setIssuerCountry(String issuerCountry) {
        this.issuerCountry = issuerCountry;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * The stored reference is the caller's own object, so later changes to that object show
     * through this profile.
     */
    public void setMstData(Mst mstData) {
        this.mstData = mstData;
    }

    public StaticParams getStaticParams() {
        return staticParams;
    }

    public void setStaticParams(StaticParams staticParams) {
        this.staticParams = staticParams;
    }
}
