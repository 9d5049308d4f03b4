/*
 * Holds the action string that routes an event and the Bundle of its extras. The constructor swaps
 * a null Bundle for a new one, so getters and subclass builders use extras without a null check.
 * On a missing key the getters return Bundle defaults: null for objects and false for getBoolean.
 */
package za.co.selvevo.connect.itt.util;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Common base of Event and Action: an action string plus extras, posted through EventBus.
 */
public abstract class EventBase {

    public final String action;

    /**
     * Package-private, so only this package's builders write extras.
     */
    final Bundle extras;

    EventBase(String action, Bundle extras) {

        this.action = action;
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getString(String key) {

        return extras.getString(key);
    }

    public int getInt(String key, int defaultValue) {

        return extras.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {

        return extras.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key) {

        return extras.getBoolean(key);
    }

    public String[] getStringArray(String key) {

        return extras.getStringArray(key);
    }

    public Parcelable getParcelable(String key) {

        return extras.getParcelable(key);
    }

    public Parcelable[] getParcelableArray(String key) {

        return extras.getParcelableArray(key);
    }

    @Override
    public String toString() {

        return action + " " + extras;
    }
}
