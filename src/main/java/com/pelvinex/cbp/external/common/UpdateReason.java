/*
 * Holds the code and the free-text description of why a token life-cycle change is requested.
 * LcmTokenRequest carries one.
 */
package com.pelvinex.cbp.external.common;

/**
 * Reason of a token life-cycle change.
 */
public class UpdateReason {
    private String reasonCode;
    private String reasonDesc;

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }
}
