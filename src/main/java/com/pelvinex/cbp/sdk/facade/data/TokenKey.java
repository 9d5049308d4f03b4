package com.pelvinex.cbp.sdk.facade.data;

import java.io.Serializable;

/**
 * Identifies a stored token (its row id); travels as JSON to the server and as an Intent extra.
 */
public class TokenKey implements Serializable {
    private long tokenId;

    public TokenKey(long tokenId) {
        this.tokenId = tokenId;
    }

    public long getTokenId() {
        return tokenId;
    }

    public void setTokenId(long tokenId) {
        this.tokenId = tokenId;
    }

    @Override
    public String toString() {
        return String.valueOf(tokenId);
    }
}
