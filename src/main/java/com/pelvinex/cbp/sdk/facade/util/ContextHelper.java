/*
 * Holds one process-wide Context and hands out system services and service PendingIntents built
 * from it. getInstance must run first, because it stores the Context and sets the initialized
 * flag, and until then every static getter returns null. The service names passed to
 * getSystemService are built by a private decoder from a static byte table that is filled at class
 * load.
 */
package com.pelvinex.cbp.sdk.facade.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class ContextHelper
{
    /**
     * Holds whatever Context the first getInstance call passes; the code does not convert it to an
     * application context.
     */
    private static Context applicationContext;
    private static volatile ContextHelper instance;
    private static final byte[] encodedBytes;
    private static int decodeKey;
    /**
     * Declared volatile so that getters on other threads see the flag set by init, which stores
     * the context before it sets the flag.
     */
    private static volatile boolean initialized;
    
    // Decodes a string from encodedBytes.
    private static String decodeString(final int lengthSeed, final int indexSeed, final int valueSeed) {
        final int length = lengthSeed + 4;
        int index = indexSeed + 4;
        final byte[] data = ContextHelper.encodedBytes;
        int value = 119 - valueSeed;
        final byte[] decoded = new byte[length];
        final int last = length - 1;
        int position;
        if (data == null) {
            value = last - index;
            position = 0;
        }
        else {
            position = 0;
        }
        while (true) {
            index++;
            decoded[position] = (byte)value;
            final int next = position + 1;
            if (position == last) {
                return new String(decoded, 0);
            }
            value -= data[index];
            position = next;
        }
    }
    
    private ContextHelper() {
    }
    
    public static AlarmManager getAlarmService() {
        AlarmManager alarmManager;
        if (ContextHelper.initialized) {
            alarmManager = (AlarmManager)ContextHelper.applicationContext.getSystemService(decodeString(ContextHelper.encodedBytes[6], ContextHelper.encodedBytes[16], 0x6 | ContextHelper.decodeKey).intern());
        }
        else {
            alarmManager = null;
        }
        return alarmManager;
    }
    
    public static Context getApplicationContext() {
        Context context;
        if (ContextHelper.initialized) {
            context = ContextHelper.applicationContext;
        }
        else {
            context = null;
        }
        return context;
    }
    
    public static BluetoothManager getBluetoothService() {
        BluetoothManager bluetoothManager;
        if (ContextHelper.initialized) {
            bluetoothManager = (BluetoothManager)ContextHelper.applicationContext.getSystemService(decodeString(ContextHelper.encodedBytes[12], ContextHelper.encodedBytes[17], ContextHelper.decodeKey + 5).intern());
        }
        else {
            bluetoothManager = null;
        }
        return bluetoothManager;
    }
    
    /**
     * Synchronized on the class so that only one instance is ever created. The first call's
     * Context is kept, and later calls return that same instance and ignore their argument.
     */
    public static ContextHelper getInstance(final Context context) {
        synchronized (ContextHelper.class) {
            if (ContextHelper.instance == null) {
                final ContextHelper instance = new ContextHelper();
                instance.init(context);
                ContextHelper.instance = instance;
            }
            return ContextHelper.instance;
        }
    }
    
    /**
     * Returns null before initialization, so SchedulerUtil's alarm setup depends on getInstance
     * having run.
     */
    public static PendingIntent getPendingIntentService(final int requestCode, final Intent intent, final int flags) {
        PendingIntent service;
        if (ContextHelper.initialized) {
            service = PendingIntent.getService(ContextHelper.applicationContext, requestCode, intent, flags);
        }
        else {
            service = null;
        }
        return service;
    }
    
    public static TelephonyManager getTelephonyService() {
        TelephonyManager telephonyManager;
        if (ContextHelper.initialized) {
            telephonyManager = (TelephonyManager)ContextHelper.applicationContext.getSystemService(decodeString(ContextHelper.encodedBytes[6], -ContextHelper.encodedBytes[6], -ContextHelper.encodedBytes[5]).intern());
        }
        else {
            telephonyManager = null;
        }
        return telephonyManager;
    }
    
    public static WifiManager getWifiManager() {
        WifiManager wifiManager;
        if (ContextHelper.initialized) {
            wifiManager = (WifiManager)ContextHelper.applicationContext.getSystemService(decodeString(ContextHelper.encodedBytes[13], ContextHelper.encodedBytes[20], ContextHelper.encodedBytes[13]).intern());
        }
        else {
            wifiManager = null;
        }
        return wifiManager;
    }
    
    private void init(final Context applicationContext) {
        // The guard means a second init would keep the first stored context.
        if (!ContextHelper.initialized) {
            ContextHelper.applicationContext = applicationContext;
            ContextHelper.initialized = true;
        }
    }
    
    static {
        encodedBytes = new byte[] { 120, -103, -20, -30, 8, -7, 1, 9, -10, -9, 16, -15, 5, 0, -5, 12, 14, 3, -3, -11, 11, -17, 5 };
        ContextHelper.decodeKey = 16;
        ContextHelper.initialized = false;
    }
}
