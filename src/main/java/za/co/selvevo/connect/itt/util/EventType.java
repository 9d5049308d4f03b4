/*
 * Lists the notification types for the bus, each fixed to one action string. Listeners register
 * under that string, and fromEvent matches it exactly to map a posted event back to its type.
 * Registration treats an action outside this enum and ActionType as a system broadcast and gives
 * it a BroadcastReceiver, so renaming a string here changes how its listeners are wired.
 */
package za.co.selvevo.connect.itt.util;

/**
 * The events posted on the EventBus, each with its broadcast-style action string. The two contact
 * filter outcomes keep the action strings the contact screens register.
 */
public enum EventType {

    /**
     * Each string carries the .event. segment, never .action., so fromEvent returns null for every
     * Action.
     */
    CM_CONNECTING("za.co.selvevo.connect.itt.event.cm.connecting"),
    CM_DISCONNECTED("za.co.selvevo.connect.itt.event.cm.disconnected"),
    CM_ERROR("za.co.selvevo.connect.itt.event.cm.error"),
    CM_FAILED("za.co.selvevo.connect.itt.event.cm.failed"),
    CM_LOGGEDOFF("za.co.selvevo.connect.itt.event.cm.loggedoff"),
    CM_OFFLINE("za.co.selvevo.connect.itt.event.cm.offline"),
    CM_ONLINE("za.co.selvevo.connect.itt.event.cm.online"),
    CM_RECEIVED("za.co.selvevo.connect.itt.event.cm.received"),
    CM_UNAVAILABLE("za.co.selvevo.connect.itt.event.cm.unavailable"),
    /**
     * These strings are matched exactly as they stand, so the screens that register them and this
     * enum must use the same text.
     */
    CT_FOUND_MATCH("za.co.selvevo.connect.itt.event.contacts.filter.math"),
    CT_NO_MATCH("za.co.selvevo.connect.itt.event.contacts.filter.nomatch"),
    DISABLE_GPS("za.co.selvevo.connect.itt.event.disable.gps"),
    DM_ERROR("za.co.selvevo.connect.itt.event.dm.error"),
    DM_UPDATED("za.co.selvevo.connect.itt.event.dm.updated"),
    ENABLE_GPS("za.co.selvevo.connect.itt.event.enable.gps"),
    HCEM_TRANSACTION_COMPLETED("za.co.selvevo.connect.itt.event.hcem.transaction.completed"),
    IMAGES_UPDATED("za.co.selvevo.connect.itt.event.images.updated"),
    JAIL_BREAK_CHECK("za.co.selvevo.connect.itt.event.jail.break.check"),
    LOCATION_UPDATED("za.co.selvevo.connect.itt.event.location.updated"),
    MEDIA_UPDATED("za.co.selvevo.connect.itt.event.media.updated"),
    NM_BACKGROUND("za.co.selvevo.connect.itt.event.nm.background"),
    NM_FOREGROUND("za.co.selvevo.connect.itt.event.nm.foreground"),
    NM_START("za.co.selvevo.connect.itt.event.nm.start"),
    NM_TOUCHED("za.co.selvevo.connect.itt.event.nm.touched"),
    PHONE_ANSWERED("za.co.selvevo.connect.itt.event.phone.answered"),
    PHONE_HUNGUP("za.co.selvevo.connect.itt.event.phone.hungup"),
    PHONE_INCOMING("za.co.selvevo.connect.itt.event.phone.incoming"),
    PHONE_QUALITY("za.co.selvevo.connect.itt.event.phone.quality"),
    PHONE_REJECTED("za.co.selvevo.connect.itt.event.phone.rejected"),
    PHONE_RESET("za.co.selvevo.connect.itt.event.phone.reset"),
    PHONE_STOPPED("za.co.selvevo.connect.itt.event.phone.stopped"),
    SOUNDS_UPDATED("za.co.selvevo.connect.itt.event.sounds.updated"),
    UIM_TABS("za.co.selvevo.connect.itt.event.uim.tabs"),
    UIM_UPDATED("za.co.selvevo.connect.itt.event.uim.updated");

    /**
     * Compared with equals against EventBase.action; filters built by Event.Filter use it too.
     */
    public final String action;

    EventType(String action) {

        this.action = action;
    }

    /** The type whose action the event carries, or null for any other action. */
    public static EventType fromEvent(EventBase event) {

        if (event != null) {
            // Declaration-order scan. An unknown or null action, such as a raw system broadcast
            // wrapped by Registration, yields null, so callers must handle a null type before
            // switching on it.
            for (EventType type : values()) {
                if (type.action.equals(event.action)) {
                    return type;
                }
            }
        }
        return null;
    }
}
