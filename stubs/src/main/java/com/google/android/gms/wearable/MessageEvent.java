package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.MessageEvent: a message a
 * watch sent, as handed to WearableListenerService.onMessageReceived.
 */
public interface MessageEvent {
    String getSourceNodeId();

    byte[] getData();
}
