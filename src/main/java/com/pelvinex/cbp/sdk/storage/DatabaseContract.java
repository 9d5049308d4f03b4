/*
 * Names settings columns. Four are the names of IdStore constants, so renaming a constant renames
 * its column, while SDK_ASSERTION and MA_ASSERTION are fixed strings. SettingsDatabase adds each
 * column on the first write that uses it.
 */
package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.sdk.facade.data.IdStore;

/**
 * Column names of the settings table that the code names in plain.
 */
public final class DatabaseContract {
    public static final class SettingsTable {
        public static final class Columns {
            public static final String API_KEY = IdStore.API_KEY.name();
            public static final String CLIENT_WALLET_ACCOUNT_ID = IdStore.CLIENT_WALLET_ACCOUNT_ID.name();
            public static final String V_CLIENT_APP_ID = IdStore.V_CLIENT_APP_ID.name();
            public static final String V_CLIENT_ID = IdStore.V_CLIENT_ID.name();
            public static final String SDK_ASSERTION = "SDK_ASSERTION";
            public static final String MA_ASSERTION = "MA_ASSERTION";
        }
    }
}
