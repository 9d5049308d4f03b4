/*
 * Carries a token life-cycle request. It holds only the UpdateReason for the change, which stays
 * null until set.
 */
package com.pelvinex.cbp.external.lcm;

/**
 * Token life-cycle request.
 */
public class LcmTokenRequest {
    private com.pelvinex.cbp.external.common.UpdateReason updateReason;

    public com.pelvinex.cbp.external.common.UpdateReason getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(com.pelvinex.cbp.external.common.UpdateReason updateReason) {
        this.updateReason = updateReason;
    }
}
