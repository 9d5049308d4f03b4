/*
 * Broadcast receiver that reacts to one intent action, whose name decodeString builds at runtime
 * from encodedBytes. On a match it sets up ContextHelper and opens a TokenDbStore. If any token
 * records exist, it schedules the replenishment check for ten minutes later through SchedulerUtil;
 * otherwise it only logs a message.
 */
package com.pelvinex.cbp.sdk.facade.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.util.ContextHelper;
import com.pelvinex.cbp.sdk.facade.util.SchedulerUtil;
import com.pelvinex.cbp.sdk.storage.TokenDbStore;
import com.pelvinex.cbp.sdk.storage.TokenRepository;

import java.util.List;

public class DeviceBootReceiver extends BroadcastReceiver {
    private static final byte[] encodedBytes = {
            67, -84, -84, -5, 37, 6, 4,
            19, -27, 47, 2, 19, -69, 56, 49, 1, 10, 23, 0, 24, 7,
            4, 5, -44, 69, 15, 16, -5,
            19, 16, -60, 61, 12, 27, -1,
            16, 9, -54, 30, 23, 10, 15,
            21, -18, 22, 8, 13, 6, 3,
            25, -5, 9
    };
    private static int seedValue = 99;
    private static final String TAG = DeviceBootReceiver.class.getSimpleName();

    /**
     * Builds a string of length 36 - lengthSeed * 22 whose first char is 97 - valueSeed * 13. Each
     * later char is the previous value plus the next byte of encodedBytes minus 10, read from
     * index offsetSeed + 5 onward. A zero length throws ArrayIndexOutOfBoundsException on the
     * first write, and a negative length throws NegativeArraySizeException.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int offsetSeed) {
        byte[] source = encodedBytes;
        int value = 97 - valueSeed * 13;
        int length = 36 - lengthSeed * 22;
        int position = offsetSeed + 4;
        byte[] output = new byte[length];
        int index = 0;
        if (source == null) {
            value = value + length - 10;
        }
        while (true) {
            output[index] = (byte) value;
            index += 1;
            position += 1;
            if (index == length) {
                return new String(output, 0);
            }
            value = source[position] + value - 10;
        }
    }

    /**
     * Reassigned on each matching broadcast and used only inside onReceive.
     */
    private TokenRepository tokenDao;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, added to the wall-clock milliseconds from
     * System.currentTimeMillis.
     */
    private final long TEN_MINUTES = 10 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Because the action is compared with equals, every other broadcast delivered here is
        // ignored.
        if (action.equals(decodeString(encodedBytes[18], encodedBytes[18], encodedBytes[32]).intern())) {
            ContextHelper.getInstance(context.getApplicationContext());
            tokenDao = new TokenDbStore(context);
            List<TokenData> tokenList = tokenDao.getAllTokenData();
            // A null list and an empty list both take the logging branch, so nothing is scheduled
            // when the store holds no tokens.
            if(tokenList!=null && tokenList.size()>0){
                // Schedule the replenishment check ten minutes from now
                SchedulerUtil.setupReplenishmentScheduler(System.currentTimeMillis() + TEN_MINUTES);
            } else {
                // bootVal only selects table indices 15 and 34 as seeds, and the message is
                // rebuilt on every call.
                int bootVal = 18;
                String message = decodeString(encodedBytes[bootVal - 3], encodedBytes[bootVal - 3], encodedBytes[bootVal + 16]);
                DebugLog.log(TAG, message.intern());
            }

        }


    }
}
