package com.pelvinex.cbp.sdk.facade.data;

/**
 * Status of a token; the value is what the token table stores.
 */
public enum TokenStatus {
    ACTIVE, SUSPENDED, DELETED, NOT_FOUND;

    public String getValue() {
        return name();
    }

    /**
     * The status with the given code (its ordinal), or null.
     */
    public static TokenStatus getTokenStatus(int code) {
        return code >= 0 && code < values().length ? values()[code] : null;
    }
}
