/*
 * Android service that, when started, asks ReplenishmentCheckManager for the tokens eligible for
 * replenishment from a TokenDbStore. If any are returned, it starts a service in this app's
 * package with an intent carrying that list. The intent action and the extra key are built at
 * runtime by decodeString from the encodedBytes table. ContextHelper is set up with the
 * application context before the store is created.
 */
package com.pelvinex.cbp.sdk.facade.activeaccountmanagement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.util.ContextHelper;
import com.pelvinex.cbp.sdk.storage.TokenDbStore;

import java.util.ArrayList;

public class ReplenishmentCheckService extends Service {
    private static final String TAG = ReplenishmentCheckService.class.getSimpleName();

    /**
     * Builds a string of length 6 + lengthSeed * 23 whose first char is 84 + valueSeed * 15. Each
     * later char is the previous value plus the next byte of encodedBytes plus 3, read from index
     * 32 - offsetSeed * 28 onward. Seeds that move the read past either end of the array throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int offsetSeed) {
        byte[] source = encodedBytes;
        int length = 6 + lengthSeed * 23;
        int position = 31 - offsetSeed * 28;
        int value = 84 + valueSeed * 15;
        byte[] output = new byte[length];
        int last = length - 1;
        int index = -1;
        if (source == null) {
            value = value + last + 3;
        }
        while (true) {
            index += 1;
            output[index] = (byte) value;
            position += 1;
            if (index == last) {
                return new String(output, 0);
            }
            value = source[position] + value + 3;
        }
    }
    private static final byte[] encodedBytes = {52, -60, -1, -30, 9, -5, -66, 69, -16, 7, -21, -54,
            50, -4, 11, -69, 48, -1, 14, -14,
            3, -4, -67, 33, -16, 8, -7,
            -10, 6, -8, 7, -14, -8, -7, -9, 6, 2

    };
    private static int seedValue = 199;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The returned instance is discarded, so the call runs only for its effect with the
        // application context.
        ContextHelper.getInstance(getApplicationContext());
        TokenDbStore aTokenDao = new TokenDbStore(getApplicationContext());
        ReplenishmentCheckManager replenishmentCheckManager = new ReplenishmentCheckManager(aTokenDao);
        ArrayList<TokenKey> listOfTokens = replenishmentCheckManager.getListOfTokensForReplenishment();

        // No intent is sent when no token qualifies.
        if (listOfTokens.size() > 0) {
            // Both seed triples come from the same table entry: negated for the action, and plus
            // one for the extra key. Editing that entry therefore changes both strings.
            String action = decodeString(-encodedBytes[2], -encodedBytes[2], -encodedBytes[2]).intern();
            Intent repIntent = new Intent(action);
            repIntent.putExtra(decodeString(encodedBytes[2] + 1, encodedBytes[2] + 1, encodedBytes[2] + 1).intern(),
                    listOfTokens);

            // Naming this app's package limits startService to services declared by this app.
            repIntent.setPackage(getPackageName());
            startService(repIntent);
        }

        return super.onStartCommand(intent, flags, startId);

    }

}
