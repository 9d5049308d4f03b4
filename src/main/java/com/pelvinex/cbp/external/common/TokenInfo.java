/*
 * Holds one token's details as provisioning and replenishment messages carry them: HCE data, an
 * encrypted token info string, requestor and program ids, a status string, the expiry, the last
 * four digits and the magnetic-stripe data. The nested objects are held by reference, so setting
 * one shares the caller's instance, and a change made through a getter's result changes this
 * token. Fields left unset stay null.
 */
package com.pelvinex.cbp.external.common;

/**
 * Token details as provisioned or replenished.
 */
public class TokenInfo {
    private HceData hceData;
    private String encTokenInfo;
    private String tokenRequestorID;
    private String tokenStatus;
    private ExpirationDate expirationDate;
    private String appPrgrmID;
    private String last4;
    private Mst mst;

    public HceData getHceData() {
        return hceData;
    }

    public void setHceData(HceData hceData) {
        this.hceData = hceData;
    }

    public String getEncTokenInfo() {
        return encTokenInfo;
    }

    public void setEncTokenInfo(String encTokenInfo) {
        this.encTokenInfo = encTokenInfo;
    }

    public String getTokenRequestorID() {
        return tokenRequestorID;
    }

    public void setTokenRequestorID(String tokenRequestorID) {
        this.tokenRequestorID = tokenRequestorID;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }

    public void setTokenStatus(String tokenStatus) {
        this.tokenStatus = tokenStatus;
    }

    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getAppPrgrmID() {
        return appPrgrmID;
    }

    public void setAppPrgrmID(String appPrgrmID) {
        this.appPrgrmID = appPrgrmID;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public Mst getMst() {
        return mst;
    }

    public void setMst(Mst mst) {
        this.mst = mst;
    }
}
