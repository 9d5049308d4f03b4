package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a client
 * connection to the Play services app. connect() completes later on the main looper, as the real
 * one does: onConnected when the Play services app is installed, else onConnectionFailed with
 * SERVICE_MISSING. blockingConnect answers the same at once.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public final Context context;
    public final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;
    private volatile boolean connecting;

    GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = builder.apis;
        this.callbacks = builder.callbacks;
        this.failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                ConnectionResult result = connectNow();
                if (result.isSuccess()) {
                    for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /**
     * The timeout is ignored: the real client waits up to it, while this one answers at once from
     * the package check.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return connected ? new ConnectionResult(ConnectionResult.SUCCESS) : connectNow();
    }

    private ConnectionResult connectNow() {
        // Only whether the Play services package is installed decides the result; the real client
        // can also fail when that app is disabled or needs an update, which never happens here.
        ConnectionResult result = new ConnectionResult(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
        connecting = false;
        connected = result.isSuccess();
        return result;
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
