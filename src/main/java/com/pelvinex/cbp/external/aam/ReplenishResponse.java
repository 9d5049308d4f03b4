package com.pelvinex.cbp.external.aam;

/**
 * Server answer to a replenish request: the new dynamic parameters.
 */
public class ReplenishResponse {
    private com.pelvinex.cbp.external.common.TokenInfo tokenInfo;

    public com.pelvinex.cbp.external.common.TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(com.pelvinex.cbp.external.common.TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
