package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;

/**
 * An SDK call made out of order (e.g. before initialisation or onboarding).
 */
public class IllegalFlowException extends VisaPaymentSDKException {
    public IllegalFlowException(SDKErrorType sdkErrorType) {
        super(sdkErrorType);
    }
}
