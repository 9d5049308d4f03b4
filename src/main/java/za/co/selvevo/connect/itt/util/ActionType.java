/*
 * Lists the command types for the bus, each fixed to one action string. fromEvent maps a posted
 * event back to its type by comparing that string, so a type and its string must stay one-to-one.
 * Registration also checks these strings to decide that an action travels on the bus and needs no
 * BroadcastReceiver.
 */
package za.co.selvevo.connect.itt.util;

/**
 * The commands posted on the EventBus for the services, each with its broadcast-style action string.
 */
public enum ActionType {

    /**
     * Every string here uses the .action. segment where EventType uses .event., so an Event never
     * maps to an ActionType and an Action never maps to an EventType.
     */
    AUDIO_CODEC("za.co.selvevo.connect.itt.action.audio.codec"),
    AUDIO_JITTERBUFFER("za.co.selvevo.connect.itt.action.audio.jitterbuffer"),
    AUDIO_MIC_VOLUME("za.co.selvevo.connect.itt.action.audio.mic.volume"),
    CM_ACTIVATE("za.co.selvevo.connect.itt.action.cm.activate"),
    CM_BACKGROUND("za.co.selvevo.connect.itt.action.cm.background"),
    CM_BEACON_TRIGGER("za.co.selvevo.connect.itt.action.cm.beacon.trigger"),
    CM_CANCEL("za.co.selvevo.connect.itt.action.cm.cancel"),
    CM_EVENT("za.co.selvevo.connect.itt.action.cm.event"),
    CM_FOREGROUND("za.co.selvevo.connect.itt.action.cm.foreground"),
    CM_GCM_REGISTERED("za.co.selvevo.connect.itt.action.cm.gcm.registered"),
    CM_GEOFENCE_TRIGGER("za.co.selvevo.connect.itt.action.cm.geofence.trigger"),
    CM_HCE_MAINTENANCE_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.maintenance.confirm"),
    CM_HCE_PURGE_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.purge.confirm"),
    CM_HCE_PURGE_TOKENS_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.purge.tokens.confirm"),
    CM_HCE_REGISTER_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.register.confirm"),
    CM_HCE_SECURITY_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.security.confirm"),
    CM_HCE_SECURITY_PASSCODE("za.co.selvevo.connect.itt.action.cm.hce.security.passcode"),
    CM_HCE_TOKEN_CONFIRM("za.co.selvevo.connect.itt.action.cm.hce.token.confirm"),
    CM_HCE_TOKEN_REPLENISH("za.co.selvevo.connect.itt.action.cm.hce.token.replenish"),
    CM_HCE_TOKEN_REPLENISH_ACK("za.co.selvevo.connect.itt.action.cm.hce.token.replenish.ack"),
    CM_JAILBREAK("za.co.selvevo.connect.itt.action.cm.jailbreak"),
    CM_PONG("za.co.selvevo.connect.itt.action.cm.pong"),
    CM_PUSH_ACK("za.co.selvevo.connect.itt.action.cm.push.ack"),
    CM_REQUEST("za.co.selvevo.connect.itt.action.cm.request"),
    CM_SUBMIT("za.co.selvevo.connect.itt.action.cm.submit"),
    CM_UIREQUEST("za.co.selvevo.connect.itt.action.cm.uirequest");

    public final String action;

    ActionType(String action) {

        this.action = action;
    }

    /** The type whose action the event carries, or null for any other action. */
    public static ActionType fromEvent(EventBase event) {

        if (event != null) {
            // Linear scan in declaration order, where the first equal string wins. An event with a
            // null action or an unknown one, such as a wrapped system broadcast, falls through to
            // null.
            for (ActionType type : values()) {
                if (type.action.equals(event.action)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Gives the same answer as fromEvent for every input, null included.
     */
    public static ActionType of(EventBase event) {

        return fromEvent(event);
    }
}
