/*
 * Runtime SDK exception that keeps its own copy of the error code alongside the wrapped CbpError.
 */
package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;

public class CryptoException extends VisaPaymentSDKException
{
    private int errorCode;
    
    /**
     * The wrapped CbpError carries the given reasonCode.
     */
    public CryptoException(final SDKErrorType sdkErrorType, final ReasonCode reasonCode) {
        super(sdkErrorType, reasonCode);
        // setErrorCode changes only this copy, while the code inside getCbpError() keeps the value
        // taken from sdkErrorType.
        this.errorCode = sdkErrorType.getCode();
    }
    
    @Deprecated
    public int getErrorCode() {
        return this.errorCode;
    }
    
    @Deprecated
    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }
}
