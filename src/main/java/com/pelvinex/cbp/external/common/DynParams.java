/*
 * Carries a token's dynamic parameters: api, encrypted key info, dki, the key expiry timestamp,
 * the maximum number of payments, sc and the tvls list of strings. Every field stays null until it
 * is set.
 */
package com.pelvinex.cbp.external.common;

/**
 * Dynamic (replenishable) token parameters: key info, limits and the transaction log sent back.
 */
public class DynParams {
    private String api;
    /**
     * sc, keyExpTS and maxPmts are boxed, so a value missing from the message stays null instead
     * of 0; unboxing one without a null check throws NullPointerException.
     */
    private Integer sc;
    private String encKeyInfo;
    private java.util.List<String> tvls;
    private String dki;
    private Long keyExpTS;
    private Integer maxPmts;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Integer getSc() {
        return sc;
    }

    public void setSc(Integer sc) {
        this.sc = sc;
    }

    public String getEncKeyInfo() {
        return encKeyInfo;
    }

    public void setEncKeyInfo(String encKeyInfo) {
        this.encKeyInfo = encKeyInfo;
    }

    public java.util.List<String> getTvls() {
        return tvls;
    }

    public void setTvls(java.util.List<String> tvls) {
        this.tvls = tvls;
    }

    public String getDki() {
        return dki;
    }

    public void setDki(String dki) {
        this.dki = dki;
    }

    public Long getKeyExpTS() {
        return keyExpTS;
    }

    public void setKeyExpTS(Long keyExpTS) {
        this.keyExpTS = keyExpTS;
    }

    public Integer getMaxPmts() {
        return maxPmts;
    }

    public void setMaxPmts(Integer maxPmts) {
        this.maxPmts = maxPmts;
    }
}
