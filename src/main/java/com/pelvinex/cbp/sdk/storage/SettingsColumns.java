/*
 * Defines settings field names. Most are string literals for CVM, environment, warning,
 * status-period, endpoint, card, device and TVL settings. Six more are read from ColumnKey and
 * IdStore entries when the class initializes. The upgrade step for version 2 in DbMigrator reads
 * those six, which starts this initialization if it has not already run.
 */
package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.sdk.storage.model.ColumnKey;
import com.pelvinex.cbp.sdk.facade.data.IdStore;

public class SettingsColumns {
    /**
     * Each literal-initialized constant here is copied by the compiler into reading classes,
     * unlike the six names further down that are computed at run time.
     */
    public static final String cvmEntityColumn = "cvm_entity";

    public static final String cvmTypeColumn = "cvm_type";

    public static final String cvmVerifiedColumn = "cvm_verified";

    public static final String environmentColumn = "environment";

    public static final String thmEnabledColumn = "thm_enabled";

    public static final String bouncyAirplaneColumn = "bouncy_airplane";

    public static final String idColumn = "_id";

    public static final String accessTokenAdvWarningPercentColumn = "access_token_adv_warning_percent";

    public static final String accessTokenAdvWarningTimeColumn = "access_token_adv_warning_time";

    public static final String checkStatusPeriodColumn = "check_status_period";

    public static final String endPointColumn = "end_point";

    public static final String selectCardColumn = "select_card";

    public static final String deviceIdColumn = "device_id";

    public static final String maxTvlColumn = "max_tvl";

    // @formatter:off
    private static final byte[] encodedBytes = { 126, 76, 73, -116, -6, 2, 1, -9, 11, -21, -2, 18, -20, -2, 1, 19,
            -18, 10, -14, 8, -7, 10, 13, -8, 6, 1, -18, 20, -5, 1, -18, 13, -20, 8, 13, -22, -6, 8, 10, -10, -9, 12,
            -10, 2, 0, 0, 7, -10, -7, -20, 8, 13, -7, -10, -7, 10, -12, -6, -3, -1, -3, -15, -1, 19, -22, 4, 3, 5, -10,
            14, -3, -4, -19, 22, -25, 21, -18, 3, 4, -6, 6, 7, -18, 10, -14, 14, -3, -10, -7, -3, -1, -3, -15, -1, 19,
            -22, 4, 3, 5, -10, 14, -3, -4, -19, 22, -25, 21, -18, 3, 4, -6, 6, 7, -22, 10, -5, 7, 11, -6, 13, -7, -10,
            12, -2, -11, 6, 0, 11, -24, 24, -22, -3, 9, -14, -7, 6, 10, -23, 25, -3, -9, -10, 1, 3, 10, -14, 8, -11, 4,
            -10, 9, 4, -18, 0, 5, -6, -7, -2, -18, 12, 5, -3, 5, -11, 4, -20, 8, 13, -24, 16, -14, 8, 2, -4, 3, 0 };
    private static int seed = 86;
    // @formatter:on

    public static final String dynamicKeyName = ColumnKey.DYNAMIC_KEY.getName();

    public static final String macLeftKeyName = ColumnKey.MAC_LEFT_KEY.getName();

    /**
     * Computed once during class initialization, like the names around it. An exception thrown by
     * getIdName here would reach the first code that uses the class wrapped in an
     * ExceptionInInitializerError.
     */
    public static final String apiKeyName = IdStore.API_KEY.getIdName();

    public static final String clientWalletAccountIdName = IdStore.CLIENT_WALLET_ACCOUNT_ID.getIdName();

    public static final String vClientAppIdName = IdStore.V_CLIENT_APP_ID.getIdName();

    public static final String vClientIdName = IdStore.V_CLIENT_ID.getIdName();

    // Decodes a string from the encoded byte table.
    private static String decodeString(int base, int offset, int length) {
        int cursor = offset + 4;
        byte[] table = encodedBytes;
        int value = base + 95;
        int size = 32 - length;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 0;
        if (table == null) {
            cursor++;
            value = value - last - 1;
        }
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            index++;
            byte delta = table[cursor];
            cursor++;
            value = value - delta - 1;
        }
    }
}
