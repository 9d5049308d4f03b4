package com.pelvinex.cbp.sdk.storage.model;

/**
 * Blob columns of the settings row.
 */
public enum ColumnKey {
    DYNAMIC_KEY, MAC_LEFT_KEY;

    public String getName() {
        return name();
    }

    public String getColumnName() {
        return name();
    }
}
