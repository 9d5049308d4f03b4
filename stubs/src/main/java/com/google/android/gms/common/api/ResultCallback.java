package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback: told the
 * result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
