/*
 * Checks runtime permissions through Context.checkCallingOrSelfPermission. Callers pass a map that
 * pairs each error type with the permission name whose denial it reports.
 */
package com.pelvinex.cbp.sdk.facade.util;

import android.content.Context;

import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.exception.VisaPaymentSDKPermissionException;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtil
{
    /**
     * Throws VisaPaymentSDKPermissionException with PERMISSION_ERROR for the first denied
     * permission found; an empty map never throws.
     */
    public static void checkForMandatoryPermissions(final Context context, final HashMap<SDKErrorType, String> hashMap) {
        final SDKErrorType permissions = checkForPermissions(context, hashMap);
        if (permissions != null) {
            throw new VisaPaymentSDKPermissionException(permissions, ReasonCode.PERMISSION_ERROR);
        }
    }
    
    private static SDKErrorType checkForPermissions(final Context context, final Map<SDKErrorType, String> map) {
        // HashMap iteration order is unspecified, so when several permissions are denied, which
        // error type gets reported is not fixed. The value -1 is PackageManager.PERMISSION_DENIED.
        for (final Map.Entry<SDKErrorType, String> entry : map.entrySet()) {
            if (-1 == context.checkCallingOrSelfPermission(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public static boolean isOptionalPermissionSpecified(final Context context, final String s) {
        // The value 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkCallingOrSelfPermission(s) == 0;
    }
}
