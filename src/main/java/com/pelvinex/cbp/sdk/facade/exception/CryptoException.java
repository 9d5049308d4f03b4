package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;

public class CryptoException extends VisaPaymentSDKException
{
    private int errorCode;
    
    /**
     * reasonCode is not passed on, so the wrapped CbpError always carries
     * ReasonCode.SDK_EXCEPTION.
     */
    public CryptoException(final SDKErrorType sdkErrorType, final ReasonCode reasonCode) {
        super(sdkErrorType);
        this.errorCode = sdkErrorType.getCode();
    }
    
    @Deprecated
    public int getErrorCode() {
        return this.errorCode;
    }
    
    /**
     * Changes only this field; the wrapped CbpError keeps its original code.
     */
    @Deprecated
    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }
}
