package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM client).
 * register issues this device a registration id for the sender ids, the same one each time for the
 * same senders, or fails with SERVICE_NOT_AVAILABLE when the Play services app is not installed.
 * Messages come in as the com.google.android.c2dm.intent.RECEIVE broadcast with the message's data
 * as string extras; a test or run sends that broadcast itself.
 */
public class GoogleCloudMessaging {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final Map<String, String> registrations = new HashMap<String, String>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        String key = context.getPackageName() + Arrays.toString(senderIds);
        synchronized (registrations) {
            String id = registrations.get(key);
            if (id == null) {
                id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
                registrations.put(key, id);
            }
            return id;
        }
    }
}
