/*
 * A notification for the bus, built either from an EventType or, inside this package, from a raw
 * action and Bundle. Builder methods write one typed extra into the Bundle held by EventBase and
 * return this, so calls chain. putString, put, addString and putText only forward to withString,
 * and putInt and the int put only forward to withInt.
 */
package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * A notification posted on the EventBus; its action is the EventType's action string. A system
 * broadcast that reaches a Registration arrives as an Event carrying the Intent's action and extras.
 */
public class Event extends EventBase {

    public Event(EventType type) {

        super(type.action, null);
    }

    /**
     * Registration uses this to wrap a system Intent. The action may belong to neither enum, and
     * EventBase replaces a null extras Bundle with an empty one.
     */
    Event(String action, Bundle extras) {

        super(action, extras);
    }

    public Event withString(String key, String value) {

        extras.putString(key, value);
        return this;
    }

    public Event putString(String key, String value) {

        return withString(key, value);
    }

    public Event put(String key, String value) {

        return withString(key, value);
    }

    public Event addString(String key, String value) {

        return withString(key, value);
    }

    public Event putText(String key, String value) {

        return withString(key, value);
    }

    /** A null value leaves the key unset. */
    public Event putOptional(String key, String value) {

        // For example, putOptional("k", null) adds no key at all, whereas withString("k", null)
        // stores the key with a null value.
        return value != null ? withString(key, value) : this;
    }

    public Event withStrings(String key, String[] values) {

        extras.putStringArray(key, values);
        return this;
    }

    public Event withInt(String key, int value) {

        extras.putInt(key, value);
        return this;
    }

    public Event putInt(String key, int value) {

        return withInt(key, value);
    }

    public Event put(String key, int value) {

        return withInt(key, value);
    }

    public Event withLong(String key, long value) {

        extras.putLong(key, value);
        return this;
    }

    public Event withBoolean(String key, boolean value) {

        extras.putBoolean(key, value);
        return this;
    }

    public Event putParcelable(String key, Parcelable value) {

        extras.putParcelable(key, value);
        return this;
    }

    public static class Filter extends IntentFilter {

        public Filter(EventType type) {

            super(type.action);
        }
    }
}
