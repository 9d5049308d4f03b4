/*
 * Registers two repeating alarms, one that starts the status-check service and one that starts the
 * replenishment-check service. Both go through ContextHelper, so ContextHelper.getInstance must
 * have been called first, or the alarm manager lookup returns null and the call fails. Each
 * schedule uses its own request code and an inexact wall-clock wakeup alarm.
 */
package com.pelvinex.cbp.sdk.facade.util;

import android.app.PendingIntent;
import android.content.Intent;

import com.pelvinex.cbp.sdk.storage.SqliteSettingsStore;
import com.pelvinex.cbp.sdk.facade.activeaccountmanagement.CheckStatusInitiatorService;
import com.pelvinex.cbp.sdk.facade.activeaccountmanagement.ReplenishmentCheckService;

public class SchedulerUtil
{
    public static final int CHECK_STATUS_REQUEST_CODE = 201;
    public static final long DEFAULT_CHECK_STATUS_INTERVAL = 86400000L;
    public static final long DEFAULT_REPLENISH_INTERVAL = 86400000L;
    public static final int REPLENISH_REQUEST_CODE = 101;
    private static final String TAG;
    /**
     * Fixed at class load as that moment plus 24 hours (86400000 ms). Later calls to the
     * no-argument setups reuse this same instant even if it has already passed.
     */
    public static final long TIME_TO_START;
    
    static {
        TAG = SchedulerUtil.class.getName();
        TIME_TO_START = System.currentTimeMillis() + 86400000L;
    }
    
    public static void setupCheckStatusScheduler() {
        setupCheckStatusScheduler(SchedulerUtil.TIME_TO_START);
    }
    
    public static void setupCheckStatusScheduler(final long startTime) {
        // The repeat interval here comes from the stored expiry value, whereas the replenishment
        // schedule uses a constant of one day.
        final long interval = new SqliteSettingsStore(ContextHelper.getApplicationContext()).getExpiry();
        // 134217728 | 67108864 is PendingIntent.FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Request code 201 differs from 101, so
        // the two schedules never replace each other's PendingIntent.
        final PendingIntent pendingIntent = ContextHelper.getPendingIntentService(201, new Intent(ContextHelper.getApplicationContext(), CheckStatusInitiatorService.class), 134217728 | 67108864);
        // Type 0 is AlarmManager.RTC_WAKEUP, so startTime is in wall-clock milliseconds and the
        // alarm wakes the device.
        ContextHelper.getAlarmService().setInexactRepeating(0, startTime, interval, pendingIntent);
    }
    
    public static void setupReplenishmentScheduler() {
        setupReplenishmentScheduler(SchedulerUtil.TIME_TO_START);
    }
    
    public static void setupReplenishmentScheduler(final long startTime) {
        final PendingIntent pendingIntent = ContextHelper.getPendingIntentService(101, new Intent(ContextHelper.getApplicationContext(), ReplenishmentCheckService.class), 134217728 | 67108864);
        // Repeats every 86400000 ms, which is 24 hours.
        ContextHelper.getAlarmService().setInexactRepeating(0, startTime, 86400000L, pendingIntent);
    }
}
