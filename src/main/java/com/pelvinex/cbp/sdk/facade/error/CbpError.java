/*
 * Holds an error code, message, reason code and correlation id, all set by the constructor and
 * read through getters. The fields are package-visible, so other code in this package can change
 * them.
 */
package com.pelvinex.cbp.sdk.facade.error;

public class CbpError {
    String correlationId;
    int errorCode;
    String errorMessage;
    ReasonCode reasonCode;
    
    public CbpError(final int errorCode, final String errorMessage, final ReasonCode reasonCode, final String correlationId) {
        // These defaults are overwritten a few lines below, so a null argument is stored as null
        // and not replaced by the default.
        this.errorCode = 0;
        this.errorMessage = "";
        this.correlationId = "";
        this.reasonCode = ReasonCode.UNKNOWN_ERROR;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.reasonCode = reasonCode;
        this.correlationId = correlationId;
    }
    
    public String getCorrelationId() {
        return this.correlationId;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    public ReasonCode getReasonCode() {
        return this.reasonCode;
    }
}
