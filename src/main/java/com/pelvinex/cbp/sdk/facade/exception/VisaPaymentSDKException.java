/*
 * Unchecked exception whose message is the SDKErrorType message and which carries a CbpError built
 * by CBPErrorFactoryCommons, so callers can read the code, message and reason from getCbpError().
 */
package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.CBPErrorFactoryCommons;
import com.pelvinex.cbp.sdk.facade.error.CbpError;
import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;

public class VisaPaymentSDKException extends RuntimeException
{
    private CbpError cbpError;
    
    public VisaPaymentSDKException(final SDKErrorType sdkErrorType) {
        super(sdkErrorType.getMessage());
        // When no reason code is given, SDK_EXCEPTION is recorded.
        this.cbpError = CBPErrorFactoryCommons.error(sdkErrorType, ReasonCode.SDK_EXCEPTION);
    }
    
    public VisaPaymentSDKException(final SDKErrorType sdkErrorType, final ReasonCode reasonCode) {
        super(sdkErrorType.getMessage());
        this.cbpError = CBPErrorFactoryCommons.error(sdkErrorType, reasonCode);
    }
    
    public CbpError getCbpError() {
        return this.cbpError;
    }
}
