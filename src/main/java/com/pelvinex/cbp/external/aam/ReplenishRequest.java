/*
 * Adds three fields to those inherited from ReplenishAckRequest: an encryption metadata string, a
 * Signature, and a list of strings tagged with Label "tvl".
 */
package com.pelvinex.cbp.external.aam;

import fnb.streetview.Label;

import java.util.ArrayList;
import java.util.List;

public class ReplenishRequest extends ReplenishAckRequest{

    private String encryptionMetaData;
    private Signature signature;
    @Label(value = "tvl")
    private List<String> tvls;

    public String getEncryptionMetaData() {
        return this.encryptionMetaData;
    }

    public Signature getSignature() {
        return this.signature;
    }

    public List<String> getTvls() {
        // Creates and stores an empty list on the first call when none is set, so callers never
        // get null and items they add stay in this request. setTvls(null) brings back that lazy
        // state.
        if (this.tvls == null) {
            this.tvls = new ArrayList();
        }
        return this.tvls;
    }

    public void setEncryptionMetaData(String encryptionMetaData) {
        this.encryptionMetaData = encryptionMetaData;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public void setTvls(List<String> tvls) {
        this.tvls = tvls;
    }
}
