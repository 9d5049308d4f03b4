package za.co.selvevo.connect.itt.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the time since application start at which each packet is sent or received.
 */
public final class TraceLog {

    private static final String TAG = "TraceLog";

    private static long startTime;

    public static void start() {

        startTime = SystemClock.elapsedRealtime();
    }

    public static void traceSent() {

        Log.d(TAG, "sent at " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }

    public static void traceReceived() {

        Log.d(TAG, "received at " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
