/*
 * Passes both an SDK error type and a reason code to the VisaPaymentSDKException constructor,
 * whereas IllegalFlowException passes only the type.
 */
package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;

/**
 * A mandatory permission is not granted.
 */
public class VisaPaymentSDKPermissionException extends VisaPaymentSDKException {
    public VisaPaymentSDKPermissionException(SDKErrorType sdkErrorType, ReasonCode reasonCode) {
        super(sdkErrorType, reasonCode);
    }
}
