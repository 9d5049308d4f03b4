/*
 * Callback that EventBus.deliver and Registration invoke with a registration's context.
 */
package za.co.selvevo.connect.itt.util;

import android.content.Context;

public interface EventListener {

    void onEvent(Context context, EventBase event);
}
