/*
 * A bus command built from an ActionType. The constructor takes the type's action string and lets
 * EventBase supply an empty Bundle. Each put method writes one extra and returns this, so calls
 * chain. putString and put only delegate to withString, so all three store a string the same way.
 */
package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;
import android.os.Parcelable;

/**
 * A command posted on the EventBus for a service (mostly CM); its action is the ActionType's
 * action string.
 */
public class Action extends EventBase {

    public Action(ActionType type) {

        super(type.action, null);
    }

    public Action withString(String key, String value) {

        extras.putString(key, value);
        return this;
    }

    public Action putString(String key, String value) {

        return withString(key, value);
    }

    public Action put(String key, String value) {

        return withString(key, value);
    }

    public Action putBoolean(String key, boolean value) {

        extras.putBoolean(key, value);
        return this;
    }

    public Action putInt(String key, int value) {

        extras.putInt(key, value);
        return this;
    }

    public Action putParcelable(String key, Parcelable value) {

        extras.putParcelable(key, value);
        return this;
    }

    public Action putParcelableArray(String key, Parcelable[] value) {

        extras.putParcelableArray(key, value);
        return this;
    }

    /**
     * Matches intents whose action equals the type's action string; extras play no part in the
     * match.
     */
    public static class Filter extends IntentFilter {

        public Filter(ActionType type) {

            super(type.action);
        }
    }
}
