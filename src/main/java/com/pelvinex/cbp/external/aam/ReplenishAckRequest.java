package com.pelvinex.cbp.external.aam;

/**
 * Acknowledges a replenishment (also the base of a replenish request).
 */
public class ReplenishAckRequest {
    private com.pelvinex.cbp.external.common.TokenInfo tokenInfo;

    public com.pelvinex.cbp.external.common.TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(com.pelvinex.cbp.external.common.TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
