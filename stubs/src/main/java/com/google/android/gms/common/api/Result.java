package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.Result: the result of a Play
 * services call, carrying its Status.
 */
public interface Result {
    Status getStatus();
}
