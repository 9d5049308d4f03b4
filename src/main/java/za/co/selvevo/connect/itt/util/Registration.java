package za.co.selvevo.connect.itt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * One listener registered for one action. An action that is no EventType or ActionType (a system
 * broadcast such as BluetoothAdapter.ACTION_STATE_CHANGED) also gets a BroadcastReceiver on the
 * context, which hands each Intent to the listener as an Event with the Intent's action and extras.
 */
public final class Registration {

    final EventListener listener;

    final Context context;

    private BroadcastReceiver receiver;

    public Registration(EventBus eventBus, final EventListener listener, final Context context, String action) {

        this.listener = listener;
        this.context = context;
        if (!isBusAction(action)) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context receiverContext, Intent intent) {

                    listener.onEvent(context, new Event(intent.getAction(), intent.getExtras()));
                }
            };
            // System broadcasts reach a receiver that other apps cannot call (API 33 and above).
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(action));
            }
        }
    }

    private static boolean isBusAction(String action) {

        for (EventType type : EventType.values()) {
            if (type.action.equals(action)) {
                return true;
            }
        }
        for (ActionType type : ActionType.values()) {
            if (type.action.equals(action)) {
                return true;
            }
        }
        return false;
    }

    void unregisterReceiver() {

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
