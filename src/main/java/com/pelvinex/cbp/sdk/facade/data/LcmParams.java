/*
 * Mutable pair of reason code and reason description for a life-cycle request, both null until
 * set; VisaPaymentSDK.constructLcmRequest takes it.
 */
package com.pelvinex.cbp.sdk.facade.data;

/**
 * Input of a token life-cycle request.
 */
public class LcmParams {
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
