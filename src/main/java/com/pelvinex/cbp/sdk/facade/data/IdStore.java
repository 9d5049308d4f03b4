package com.pelvinex.cbp.sdk.facade.data;

/**
 * Ids kept in the settings row, one column each (named by the constant).
 */
public enum IdStore {
    API_KEY(true), CLIENT_WALLET_ACCOUNT_ID(false), V_CLIENT_APP_ID(false), V_CLIENT_ID(false);

    private final boolean canOverride;

    IdStore(boolean canOverride) {
        this.canOverride = canOverride;
    }

    public String getIdName() {
        return name();
    }

    public boolean canOverride() {
        return canOverride;
    }
}
