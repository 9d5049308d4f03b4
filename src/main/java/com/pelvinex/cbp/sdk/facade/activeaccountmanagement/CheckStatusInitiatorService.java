/*
 * Android service that, each time it is started, reads every stored token record, collects each
 * record's token key and, when at least one key exists, logs a message and starts another service
 * in the same app package. That intent's action, its extra key and the log text are all built at
 * runtime by decodeString from the encodedBytes table. The service accepts no bindings, and its
 * start result is whatever the Service superclass returns.
 */
package com.pelvinex.cbp.sdk.facade.activeaccountmanagement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.TokenDbStore;

import java.util.ArrayList;
import java.util.List;

public class CheckStatusInitiatorService extends Service {
    private static final byte[] encodedBytes = {101, 26, 109,
        -79, -12, 2, 63, -72, 13, -10, 18, 51, -53, 1, -14, 66, -51,
        -2, -17, 11, -6, 1, 64, -21, -5, 3, 2, -8, -20, 12, -1, 19, -19,
        -1, 2, -35, -9, 9, -5, 7, 71, -33, -2, -17, 11, -6, 1, -17, 28,
        -5, 3, 2, -8, -20, 12, -1, 19, -19, -1, 2, 5, 4, 6, -9, -17, 20, 6,
        -20, -6, 25, -9, -3, -13, 28, -5, 3,
        2, -8, -20, 12, -1, 19,
        -19, -1, 2
    };
    private static int seedValue = 131;
    private static final String TAG = CheckStatusInitiatorService.class.getSimpleName();

    /**
     * Builds a string of length 26 + lengthSeed * 6. The first char is 99 - valueSeed, and each
     * later char is the previous value minus the next byte of encodedBytes, read from index 60 -
     * offsetSeed onward. Seeds that push the read past the array throw
     * ArrayIndexOutOfBoundsException. The String(byte[], int) constructor sets each char's high
     * byte to zero.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int offsetSeed) {
        byte[] source = encodedBytes;
        int position = 59 - offsetSeed;
        int value = 99 - valueSeed;
        int length = 26 + lengthSeed * 6;
        byte[] output = new byte[length];
        int last = length - 1;
        int index = -1;

        if (source == null) {
            value = last - position;
        }
        while (true) {
            position += 1;
            index += 1;
            output[index] = (byte) value;
            if (index == last) {
                return new String(output, 0);
            }
            value -= source[position];
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TokenDbStore tokenDao = new TokenDbStore(getApplicationContext());
        List<TokenData> tokenList = tokenDao.getAllTokenData();
        ArrayList<TokenKey> listTokenKeys = new ArrayList<>();
        for (TokenData data:tokenList) {
            listTokenKeys.add(data.getTokenKey());
        }

        // With an empty store nothing is logged and no service is started.
        if (listTokenKeys.size() > 0) {
            DebugLog.log(TAG, decodeString(encodedBytes[48] + 1, encodedBytes[13] - 1, encodedBytes[69]).intern());
            String action = decodeString(encodedBytes[13] - 1, encodedBytes[13], 56).intern();
            Intent repIntent = new Intent(action);
            String temp=decodeString(15, encodedBytes[13]-1, encodedBytes[13]-1).intern();
            repIntent.putExtra(temp, listTokenKeys);
            // Naming this app's package limits startService to services declared by this app.
            repIntent.setPackage(getPackageName());
            startService(repIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
