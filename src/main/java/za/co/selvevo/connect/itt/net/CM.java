/*
 * Runs the client side of a socket session to a remote server as an Android started service,
 * turning app-wide actions into request packets and reporting connection state back as events on
 * the EventBus. onCreate loads connection settings, builds the PacketFactory and RequestManager,
 * and registers one listener for a fixed set of action types. onStartCommand either reuses the
 * current SocketConnector or starts a WatchSyncTask on a daemon thread with the host, port and
 * request details. The static callbacks (onConnecting, onReceived, onFailed and others) compare
 * the calling session with currentSession so that a replaced session's late callbacks are ignored.
 * Requests made while offline post an error event or, with fallbackEnabled, wait in pendingRequest
 * until sendPendingRequest runs.
 */
package za.co.selvevo.connect.itt.net;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import fnb.location.AndroidGpsProvider;
import fnb.location.FusedGpsProvider;
import fnb.location.LocationProvider;
import fnb.cache.SecureStore;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.ContextElement;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.Fingerprint;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.GenericEntity;
import za.co.selvevo.connect.itt.entity.JailbreakInfo;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.RequestElement;
import za.co.selvevo.connect.itt.entity.VersionInfo;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.net.packets.Packet;
import za.co.selvevo.connect.itt.net.packets.RequestManager;
import za.co.selvevo.connect.itt.net.packets.RequestPacket;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.Event;

/**
 * Service to manage connections between device/watch and cm.
 * 
 */
public class CM extends Service {

    /**
     * Static, so every instance shares it; initPackets replaces it on each call. It holds the
     * fused provider when Google Play services reports SUCCESS and the platform GPS provider
     * otherwise, and it is handed to the PacketFactory.
     */
    private static LocationProvider gmsProvider;

    /* Patterns matched against received packets. */
    final static Pattern systemTimePattern = Pattern.compile("systemtime\\s*=\\s*\"(.*?)\"|systemtime\\s*=\\s*'(.*?)'");
    /**
     * matches() needs the whole packet to be just the ping element, such as <event type="ping"/>
     * or <event type = 'ping' />. A ping inside a larger packet does not match, so it goes to the
     * request manager like any other response.
     */
    final static Pattern pingPattern = Pattern.compile("<event\\s+type\\s*=\\s*(\"ping\"|'ping')\\s*/>");
    
    /**
     * Accepts only unsigned runs of digits, so getLongConfig treats "-5", "10ms" or "1.5" as
     * invalid and returns the default.
     */
    private static final Pattern digitsPattern = Pattern.compile("\\d+");
    
    private static final String TAG = CM.class.getSimpleName();

    final static long[] retryDelays = new long[] { 0, 1000, 2500, 5000, 10000, 20000 };

    /**
     * Static and reassigned from a string resource on every onCreate, so all instances see the
     * value loaded most recently.
     */
    static String cmHtml = ""; // Init'd in onCreate()

    /** Error message posted when a request cannot be sent. */
    static String connectivityLostMessage = ""; // Init'd in onCreate()

    /**
     * Every request built in this class goes through this factory. initPackets rebuilds it before
     * each new connection so it carries the freshly loaded connectionInfo.
     */
    PacketFactory packetFactory;

    /**
     * Supplies the address and port that onStartCommand connects to and is passed into the
     * PacketFactory. It is reloaded from preferences in onCreate and again before each new
     * connection.
     */
    SecureStore connectionInfo;

    /** If true, requests made while not connected are kept in {@link #pendingRequest} instead of failing. */
    boolean fallbackEnabled;

    /** Request kept while not connected; sent once connected. */
    RequestPacket pendingRequest;

    /** True while a connector is (re)connecting, false once its first request is sent. */
    volatile boolean connecting;

    /** The time the last ping was sent (in milliseconds). */
    double connectStartTime;

    /**
     * Set in onCreate and cleared first thing in onDestroy. Every caller reads it once and checks
     * for null, so after teardown responses are dropped and requests are sent without being
     * registered.
     */
    AtomicReference<RequestManager> packetSink = new AtomicReference<>();
    /**
     * The only session whose callbacks count. connect swaps it with getAndSet so the previous
     * session can be disconnected, and onDestroy and CM_CANCEL clear it.
     */
    AtomicReference<SocketConnector> currentSession = new AtomicReference<>();

    /**
     * One worker thread from DaemonThreadFactory, so tasks run one at a time and the pool's thread
     * does not keep the process alive.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1, DaemonThreadFactory.getInstance());

    /** Timer that triggers pings on the current connection. */
    AtomicReference<HeartbeatMonitor> pendingConnect = new AtomicReference<>();

    /** Listener for the actions registered in {@link #onCreate()}. */
    private EventListener eventListener = new EventDispatcher(this);

    /**
     * Convenience method to get the specified key's value in the properties table as a long integer, or its given default value instead.
     */
    private long getLongConfig(String key, long defaultValue) {
        // Reads the setting through the application's cache. Any Throwable, including a failed
        // cast of the application context or a digit string too long for parseLong, returns the
        // default.
        try {
            String value = ((FNBApp) getApplicationContext()).cache.getSettingValue(key);
            // Example: "30000" gives 30000; null, "" or "30s" gives defaultValue, because only
            // all-digit values reach parseLong.
            return value != null && digitsPattern.matcher(value).matches() ? Long.parseLong(value) : defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Static bridge that lets collaborators holding only a CM reference reach the private getter.
     */
    static long readLongConfig(CM service, String key, long defaultValue) {
        return service.getLongConfig(key, defaultValue);
    }

    /**
     * Tolerates a null lock, and any Throwable from release is swallowed, so callers can release
     * unconditionally during cleanup.
     */
    static void releaseWifiLock(WifiManager.WifiLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (Throwable ignored) {
                // Nothing to release.
            }
        }
    }
    
    /**
     * Sends a request of the given type with a parent element if the current session is connected.
     *
     * @param operation Operation type.
     * @param parentId  Parent identifier. Can be null.
     */
    private void sendParentEvent(String operation, String parentId) {
        // Read the session once into a local so the connected check and the send use the same
        // object even if another thread replaces currentSession.
        SocketConnector current_session = currentSession.get();
        if (current_session != null && current_session.isConnected()) {
            // The parent element carries the caller's id; the request is unsigned and is not
            // registered with packetSink, so it is sent and forgotten, and nothing happens when
            // offline.
            GenericEntity parent = new GenericEntity("parent", 
                    new UserIdParams(this, parentId));
            RequestPacket profileRequest = packetFactory.createPlainRequest(operation, false, new BaseEntity[]{parent});
            current_session.send(profileRequest, false);
        }
    }
    
    /**
     * Sends an unsigned request holding a parent element with the device id and a geofencetrigger
     * element with the event name; it is dropped silently when no session is connected.
     */
    final void sendGeofenceTrigger(String operation, String deviceId, String eventName) {
        SocketConnector currentSession = this.currentSession.get();
        if (currentSession != null && currentSession.isConnected()) {
            GenericEntity parent = new GenericEntity("parent", new DeviceIdParams(this, deviceId));
            GenericEntity geofenceTrigger = new GenericEntity("geofencetrigger", new EventNameParams(this, eventName));
            RequestPacket request = packetFactory.createPlainRequest(operation, false, new BaseEntity[]{parent, geofenceTrigger});
            currentSession.send(request, false);
        }
    }

    /**
     * Sends a parent element with the device id and an hcetokenreplenish element with the token
     * key and replenish request, unsigned and unregistered, and only over a connected session.
     */
    final void sendHceTokenReplenish(String operation, String deviceId, String tokenKey, String requestKey) {
        SocketConnector currentSession = this.currentSession.get();
        if (currentSession != null && currentSession.isConnected()) {
            GenericEntity parent = new GenericEntity("parent", new ReplenishParentParams(this, deviceId));
            GenericEntity hceTokenReplenish = new GenericEntity("hcetokenreplenish", new TokenReplenishParams(this, tokenKey, requestKey));
            RequestPacket request = packetFactory.createPlainRequest(operation, false, new BaseEntity[]{parent, hceTokenReplenish});
            currentSession.send(request, false);
        }
    }

    /**
     * Pairs a parent element holding the session id with a beacontrigger element carrying the
     * event name and the beacon's uuid, major and minor values. It is skipped when offline.
     */
    private void sendBeaconTrigger(String operation, String sessionId, String eventName, String uuid, String major, String minor) {
        SocketConnector currentSession = this.currentSession.get();
        if (currentSession != null && currentSession.isConnected()) {
            GenericEntity parent = new GenericEntity("parent", new SessionIdParams(this, sessionId));
            GenericEntity beaconTrigger = new GenericEntity("beacontrigger", new BeaconParams(this, eventName, uuid, major, minor));
            RequestPacket request = packetFactory.createPlainRequest(operation, false, new BaseEntity[]{parent, beaconTrigger});
            currentSession.send(request, false);
        }
    }

    /**
     * Creates and starts a fresh session. The asserts only run when Java assertions are enabled,
     * so callers must supply a non-blank host and a port from 1 to 65535.
     */
    static void connect(CM service, String host, int port, boolean isWatchRequest, WatchDevice watchDevice,
            WatchData watchData, String type, String uiId, String parent, String event, int command, String uuid,
            String major, String minor, String tokenKey, String replenishRequest) {
        assert !ViewUtils.isBlankOrNull(host) : "Invalid GOMEZ host address";
        assert port > 0 && port < 65536 : "Invalid GOMEZ host port";
        // Uses the PacketFactory current at this moment; onStartCommand rebuilds it with
        // initPackets before starting the task that leads here.
        SocketConnector session = new SocketConnector(service, service.packetFactory);
        // The new session is published before the old one is disconnected, so any callbacks the
        // old session fires while closing fail the identity checks and are ignored.
        SocketConnector previous = service.currentSession.getAndSet(session);
        if (previous != null) {
            previous.disconnect();
        }
        String name = service.connectionInfo.environment;
        session.connect(host, port, type, uiId, parent, event, command, uuid, major, minor, isWatchRequest,
                watchDevice, watchData, tokenKey, replenishRequest);
    }

    /**
     * Static bridge to the private beacon sender for collaborators holding only a CM reference.
     */
    static void dispatchBeaconTrigger(CM service, String operation, String sessionId, String eventName, String uuid,
            String major, String minor) {
        service.sendBeaconTrigger(operation, sessionId, eventName, uuid, major, minor);
    }

    /**
     * Only the current session may announce CM_CONNECTING; a superseded session's progress is
     * ignored.
     */
    static void onConnecting(CM service, SocketConnector session) {
        if (session == service.currentSession.get()) {
            EventBus.getInstance().post(new Event(EventType.CM_CONNECTING));
        }
    }

    /**
     * The ping check comes before the session check, so a ping from any session updates the
     * timing. Example: onPingTimer sets connectStartTime to 1000, the ping arrives at 1250, and
     * pendingDistance becomes 250 ms.
     */
    static void onReceived(CM service, SocketConnector session, String packet) {
        if (pingPattern.matcher(packet).matches()) {
            ((FNBApp) service.getApplicationContext()).pendingDistance = System.currentTimeMillis() - service.connectStartTime;
        } else if (session == service.currentSession.get()) {
            // Other packets count only from the current session and only while the request manager
            // exists; CM_RECEIVED is posted after the response has been handled.
            RequestManager sink = service.packetSink.get();
            if (sink != null) {
                sink.handleResponse(packet);
                EventBus.getInstance().post(new Event(EventType.CM_RECEIVED));
            }
        }
    }

    /**
     * Posts the failure text and HTML, then stops the service; stopSelf leads the platform to call
     * onDestroy, which clears state and sends a logoff.
     */
    static void onFailed(CM service, SocketConnector session, String message, String html) {
        if (session == service.currentSession.get()) {
            EventBus.getInstance()
                    .post(new Event(EventType.CM_FAILED).putString("message", message).putString("html", html));
            service.stopSelf();
        }
    }

    /**
     * Only the monitor stored in pendingConnect can send pings. onDestroy clears it, so a
     * cancelled monitor that still fires does nothing.
     */
    static void onPingTimer(CM service, HeartbeatMonitor monitor) {
        if (monitor == service.pendingConnect.get()) {
            // The start time is recorded before sending so that onReceived can measure the round
            // trip when the ping element comes back.
            service.connectStartTime = System.currentTimeMillis();
            service.sendPacket(PacketFactory.createPingPacket());
        }
    }

    /**
     * Converts a posted action into packets. ActionType.of yields null for unrecognised actions,
     * which are ignored, and the outer catch drops any failure, such as a parcelable of the wrong
     * class.
     */
    static void onAction(CM service, EventBase action) {
        try {
            ActionType type = ActionType.of(action);
            if (type != null) {
                switch (type) {
                    // CM_DISCONNECTED is posted even when no session existed. Because
                    // currentSession is cleared first, the onDestroy that follows stopSelf finds
                    // no session and sends no logoff.
                    case CM_CANCEL: {
                        SocketConnector session = service.currentSession.get();
                        if (session != null) {
                            session.disconnect();
                            service.currentSession.set(null);
                        }
                        EventBus.getInstance().post(new Event(EventType.CM_DISCONNECTED));
                        service.stopSelf();
                        break;
                    }
                    // When connected, sends a request built from the "request" name, the "signed"
                    // flag and one RequestElement under "key", registering it first. Failures
                    // inside are dropped and the break ends the case.
                    case CM_UIREQUEST: {
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            try {
                                String request = action.getString("request");
                                boolean signed = action.getBoolean("signed");
                                RequestElement element = (RequestElement) action.getParcelable("key");
                                RequestPacket packet = service.packetFactory.createPlainRequest(request, signed,
                                        new BaseEntity[]{element});
                                RequestManager sink = service.packetSink.get();
                                if (sink != null) {
                                    sink.registerRequest(packet);
                                }
                                session.send(packet, false);
                            } catch (Throwable ignored) {
                                // The request is dropped.
                            }
                            break;
                        }
                        // Offline without fallback, the caller gets CM_ERROR code 999 with the
                        // connectivity-lost text.
                        if (!service.fallbackEnabled) {
                            EventBus.getInstance().post(new Event(EventType.CM_ERROR).putInt("code", 999)
                                    .putText("message", connectivityLostMessage));
                            break;
                        }
                        String request = action.getString("request");
                        boolean signed = action.getBoolean("signed");
                        RequestElement element = (RequestElement) action.getParcelable("key");
                        // Offline with fallback, the request is stored for sendPendingRequest;
                        // only one is kept, so a newer request replaces an older one.
                        service.pendingRequest = service.packetFactory.createPlainRequest(request, signed,
                                new BaseEntity[]{element});
                        break;
                    }
                    // Builds a tagged request from the action's extras. Parcelables of the wrong
                    // class throw ClassCastException, which the outer catch absorbs before
                    // anything is sent.
                    case CM_REQUEST: {
                        String request = action.getString("request");
                        boolean isWatchRequest = action.getBoolean("watchrequest");
                        WatchDevice watchDevice = (WatchDevice) action.getParcelable("watchdevice");
                        WatchData watchData = (WatchData) action.getParcelable("watchdata");
                        boolean signed = action.getBoolean("signed");
                        Key key = (Key) action.getParcelable("key");
                        Parent parent = (Parent) action.getParcelable("parent");
                        MoreData moreData = (MoreData) action.getParcelable("moredata");
                        String tag = action.getString("tag");
                        Parcelable[] forms = (Parcelable[]) action.getParcelableArray("form");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            try {
                                RequestPacket packet;
                                if (forms != null) {
                                    // The array has two slots more than there are forms: forms
                                    // fill it from index 0 and moreData goes right after them.
                                    // Example: 3 forms give 5 slots, forms at 0 to 2, moreData at
                                    // 3, and slot 4 stays null.
                                    BaseEntity[] entities = new BaseEntity[forms.length + 2];
                                    int index = 0;
                                    for (Parcelable form : forms) {
                                        // Each element of the "form" array must be a Form, or the
                                        // cast throws and the inner catch drops the request.
                                        entities[index++] = (Form) form;
                                    }
                                    entities[index] = moreData;
                                    packet = service.packetFactory.createTaggedRequest(request, isWatchRequest,
                                            watchDevice, watchData, signed, tag, key, parent, entities);
                                } else {
                                    packet = service.packetFactory.createTaggedRequest(request, isWatchRequest,
                                            watchDevice, watchData, signed, tag, key, parent, moreData);
                                }
                                RequestManager sink = service.packetSink.get();
                                if (sink != null) {
                                    sink.registerRequest(packet);
                                }
                                session.send(packet, false);
                            } catch (Throwable ignored) {
                                // The request is dropped.
                            }
                            break;
                        }
                        // Same offline rule as CM_UIREQUEST: error code 999 unless fallback is on,
                        // in which case the built request waits in pendingRequest.
                        if (!service.fallbackEnabled) {
                            EventBus.getInstance().post(new Event(EventType.CM_ERROR).putInt("code", 999)
                                    .putText("message", connectivityLostMessage));
                            break;
                        }
                        // Same array layout as the connected branch, but a failure here is caught
                        // by the outer catch rather than the inner one.
                        if (forms != null) {
                            BaseEntity[] entities = new BaseEntity[forms.length + 2];
                            int index = 0;
                            for (Parcelable form : forms) {
                                entities[index++] = (Form) form;
                            }
                            entities[index] = moreData;
                            service.pendingRequest = service.packetFactory.createTaggedRequest(request, isWatchRequest,
                                    watchDevice, watchData, signed, tag, key, parent, entities);
                            break;
                        }
                        service.pendingRequest = service.packetFactory.createTaggedRequest(request, isWatchRequest,
                                watchDevice, watchData, signed, tag, key, parent, moreData);
                        break;
                    }
                    // The request name comes from the "type" extra here, not "request". The "form"
                    // array is required: if it is absent, reading its length throws and the outer
                    // catch drops the action.
                    case CM_SUBMIT: {
                        String request = action.getString("type");
                        boolean isWatchRequest = action.getBoolean("watchrequest");
                        WatchDevice watchDevice = (WatchDevice) action.getParcelable("watchdevice");
                        WatchData watchData = (WatchData) action.getParcelable("watchdata");
                        boolean signed = action.getBoolean("signed");
                        Key key = (Key) action.getParcelable("key");
                        Parent parent = (Parent) action.getParcelable("parent");
                        Parcelable[] forms = (Parcelable[]) action.getParcelableArray("form");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            // Only the forms are placed; with 2 forms the 4-slot array holds them
                            // at 0 and 1, and slots 2 and 3 stay null.
                            BaseEntity[] entities = new BaseEntity[forms.length + 2];
                            int index = 0;
                            for (Parcelable form : forms) {
                                entities[index++] = (Form) form;
                            }
                            RequestPacket packet = service.packetFactory.createSubmitRequest(request, isWatchRequest,
                                    watchDevice, watchData, signed, key, parent, entities);
                            RequestManager sink = service.packetSink.get();
                            if (sink != null) {
                                sink.registerRequest(packet);
                            }
                            session.send(packet, false);
                            break;
                        }
                        if (!service.fallbackEnabled) {
                            EventBus.getInstance().post(new Event(EventType.CM_ERROR).putInt("code", 999)
                                    .putText("message", connectivityLostMessage));
                            break;
                        }
                        BaseEntity[] entities = new BaseEntity[forms.length + 2];
                        int index = 0;
                        for (Parcelable form : forms) {
                            entities[index++] = (Form) form;
                        }
                        service.pendingRequest = service.packetFactory.createSubmitRequest(request, isWatchRequest,
                                watchDevice, watchData, signed, key, parent, entities);
                        break;
                    }
                    // The port defaults to 4569 when the extra is absent. The number, password,
                    // host and port travel together in one ConnectNumber element.
                    case CM_ACTIVATE: {
                        String number = action.getString("number");
                        String password = action.getString("password");
                        String host = action.getString("host");
                        int port = action.getInt("port", 4569);
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            RequestPacket packet = service.packetFactory.createDefaultRequest("fester.connect.activate",
                                    new BaseEntity[]{new ConnectNumber(number, password, host, port)});
                            RequestManager sink = service.packetSink.get();
                            if (sink != null) {
                                sink.registerRequest(packet);
                            }
                            session.send(packet, false);
                            break;
                        }
                        // Unlike the request cases, activation ignores fallbackEnabled and always
                        // reports CM_ERROR 999 when offline.
                        EventBus.getInstance().post(new Event(EventType.CM_ERROR).putInt("code", 999)
                                .putText("message", connectivityLostMessage));
                        break;
                    }
                    // Background and foreground notices go through sendPacket, so they are neither
                    // registered nor queued and vanish when offline.
                    case CM_BACKGROUND:
                        service.sendPacket(service.packetFactory.createDefaultRequest("fester.ui.background", new BaseEntity[0]));
                        break;
                    case CM_FOREGROUND:
                        service.sendPacket(service.packetFactory.createDefaultRequest("fester.ui.foreground", new BaseEntity[0]));
                        break;
                    case CM_EVENT: {
                        String eventType = action.getString("type");
                        String key = action.getString("key");
                        String value = action.getString("value");
                        // sendPacket ignores a null packet, so a factory result of null sends
                        // nothing.
                        service.sendPacket(service.packetFactory.createEventPacket(eventType, key, value));
                        break;
                    }
                    case CM_PONG:
                        service.sendPacket(service.packetFactory.createPongPacket());
                        break;
                    // Sends the push registration id inside a "push" element and registers the
                    // request so its response can be matched. Nothing is sent when offline.
                    case CM_GCM_REGISTERED: {
                        String registrationId = action.getString("registrationId");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity push = new GenericEntity("push", new PushRegistrationParams(service, registrationId));
                            RequestPacket packet = service.packetFactory.createPlainRequest("fester.push.register", false,
                                    new BaseEntity[]{push});
                            RequestManager sink = service.packetSink.get();
                            if (sink != null) {
                                sink.registerRequest(packet);
                            }
                            session.send(packet, false);
                        }
                        break;
                    }
                    case CM_PUSH_ACK:
                        // The "parent" extra is the id placed in the acknowledgement's parent
                        // element.
                        service.sendPushAck(action.getString("type"), action.getString("parent"));
                        break;
                    case CM_GEOFENCE_TRIGGER:
                        service.sendGeofenceTrigger(action.getString("type"), action.getString("parent"),
                                action.getString("event"));
                        break;
                    case CM_BEACON_TRIGGER:
                        // For beacons the "parent" extra carries the session id used in the parent
                        // element.
                        service.sendBeaconTrigger(action.getString("type"), action.getString("parent"),
                                action.getString("event"), action.getString("uuid"), action.getString("major"),
                                action.getString("minor"));
                        break;
                    case CM_JAILBREAK: {
                        // The jailbreak result entity is sent as is, unsigned and unregistered,
                        // and only over a connected session.
                        JailbreakInfo info = (JailbreakInfo) action.getParcelable("jailbreak_info");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            session.send(service.packetFactory.createPlainRequest("fester.jailbreak.results", false,
                                    new BaseEntity[]{info}), false);
                        }
                        break;
                    }
                    // Each HCE confirmation case reads the operation name from "type", wraps the
                    // result in a response element and sends it unsigned and unregistered over a
                    // connected session; when offline it is dropped without an error event.
                    case CM_HCE_REGISTER_CONFIRM: {
                        String operation = action.getString("type");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity response = new GenericEntity("hceregisterresponse",
                                    new HceRegisterResponseParams(service, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{response}), false);
                        }
                        break;
                    }
                    // The token confirmation adds a parent element and reports the id, api, pan
                    // enrollment id and result together.
                    case CM_HCE_TOKEN_CONFIRM: {
                        String operation = action.getString("type");
                        String parentId = action.getString("parent");
                        String id = action.getString("id");
                        String api = action.getString("api");
                        String panEnrollmentId = action.getString("panenrollmentid");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity parent = new GenericEntity("parent", new HceTokenParentParams(service, parentId));
                            GenericEntity response = new GenericEntity("hcetokenresponse",
                                    new HceTokenResponseParams(service, id, api, panEnrollmentId, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{parent, response}), false);
                        }
                        break;
                    }
                    // The maintenance confirmation sends a parent element plus the maintenance
                    // action and its result.
                    case CM_HCE_MAINTENANCE_CONFIRM: {
                        String operation = action.getString("type");
                        String parentId = action.getString("parent");
                        String maintenanceAction = action.getString("action");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity parent = new GenericEntity("parent",
                                    new HceMaintenanceParentParams(service, parentId));
                            GenericEntity response = new GenericEntity("hcemaintenanceresponse",
                                    new HceMaintenanceResponseParams(service, maintenanceAction, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{parent, response}), false);
                        }
                        break;
                    }
                    // The security confirmation reports the security value with its result and has
                    // no parent element.
                    case CM_HCE_SECURITY_CONFIRM: {
                        String operation = action.getString("type");
                        String security = action.getString("security");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity response = new GenericEntity("hcesecurityresponse",
                                    new HceSecurityResponseParams(service, security, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{response}), false);
                        }
                        break;
                    }
                    // The purge confirmation carries only the result.
                    case CM_HCE_PURGE_CONFIRM: {
                        String operation = action.getString("type");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity response = new GenericEntity("hcepurgeresponse",
                                    new HcePurgeResponseParams(service, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{response}), false);
                        }
                        break;
                    }
                    // The token purge confirmation likewise carries only the result, in its own
                    // element name.
                    case CM_HCE_PURGE_TOKENS_CONFIRM: {
                        String operation = action.getString("type");
                        String result = action.getString("result");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity response = new GenericEntity("hcepurgetokensresponse",
                                    new HcePurgeTokensResponseParams(service, result));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{response}), false);
                        }
                        break;
                    }
                    case CM_HCE_TOKEN_REPLENISH:
                        // Delegates to sendHceTokenReplenish, passing the "tokenkey" and
                        // "replenishrequest" extras through.
                        service.sendHceTokenReplenish(action.getString("type"), action.getString("parent"),
                                action.getString("tokenkey"), action.getString("replenishrequest"));
                        break;
                    // The replenish acknowledgement mirrors the replenish request: a parent
                    // element with the id plus the token key and the acknowledgement request.
                    case CM_HCE_TOKEN_REPLENISH_ACK: {
                        String operation = action.getString("type");
                        String parentId = action.getString("parent");
                        String tokenKey = action.getString("tokenkey");
                        String ackRequest = action.getString("replenishackrequest");
                        SocketConnector session = service.currentSession.get();
                        if (session != null && session.isConnected()) {
                            GenericEntity parent = new GenericEntity("parent",
                                    new ReplenishAckParentParams(service, parentId));
                            GenericEntity ack = new GenericEntity("hcetokenreplenishack",
                                    new ReplenishAckParams(service, tokenKey, ackRequest));
                            session.send(service.packetFactory.createPlainRequest(operation, false,
                                    new BaseEntity[]{parent, ack}), false);
                        }
                        break;
                    }
                    case CM_HCE_SECURITY_PASSCODE:
                        // Sends only a parent element; the "parent" extra becomes its id.
                        service.sendParentEvent(action.getString("type"), action.getString("parent"));
                        break;
                    // Any type that reaches here has no case; onCreate must also register a filter
                    // for a new type or the listener never receives it.
                    default:
                        break;
                }
            }
        } catch (Throwable ignored) {
            // Failed actions are dropped.
        }
    }

    /**
     * Static bridge to sendUiGet for collaborators holding only a CM reference.
     */
    static void dispatchUiGet(CM service, boolean isWatchRequest, WatchDevice watchDevice, WatchData watchData,
            String resumeKey, String uiId, String parent) {
        service.sendUiGet(isWatchRequest, watchDevice, watchData, resumeKey, uiId, parent);
    }

    /**
     * Sends a fester.ui.get request if the given session is the current one.
     *
     * @param currentSession The session that requested the UI. Ignored if it
     *                       is not the same as the {@link CM}'s current session.
     * @param uiId           The UI id. If blank, ui.start is requested.
     * @param parent         The parent identifier. Can be blank.
     * @param resumeKey      The optional resume key.
     */
    final void sendUiRequest(SocketConnector currentSession, String uiId, String parent, String resumeKey, boolean isWatchRequest, WatchDevice watchDevice, WatchData watchData) {
        // A session that has been replaced cannot trigger a UI request. A non-null resume key
        // takes precedence and uiId and parent are then ignored.
        if (currentSession == this.currentSession.get()) {
            RequestPacket request = null;
            if (resumeKey != null) {
                RequestElement resumeEvents = new RequestElement("key", new UiResumeParams(this));
                RequestElement resumeKeyParam = new RequestElement("resumekey", new KeyParams(this, resumeKey));
                request = packetFactory.createBasicRequest("fester.ui.get", isWatchRequest, watchDevice, watchData, false, new BaseEntity[]{resumeEvents, resumeKeyParam});
            } else { // No resume key.
                // Blank or null uiId becomes "ui.start"; a blank parent leaves a null entry in the
                // entity array.
                String resolvedUi = ViewUtils.isBlankOrNull(uiId) ? "ui.start" : uiId;
                RequestElement profile = new RequestElement("key", new UiKeyParams(this, resolvedUi));
                RequestElement pairingKey = new RequestElement("pairingkey", new HasKeyParams(this));
                RequestElement requestParent = ViewUtils.isBlankOrNull(parent) ? null : new RequestElement("parent", new ProfileIdParams(this, parent));
                request = packetFactory.createBasicRequest("fester.ui.get", isWatchRequest, watchDevice, watchData, false, new BaseEntity[]{profile, requestParent, pairingKey});
            }

            // The request is registered before the send and even if the send is skipped.
            RequestManager sink = packetSink.get();
            if (sink != null) {
                sink.registerRequest(request);
            }

            // Reads currentSession again because it may have been cleared or replaced while the
            // request was being built.
            currentSession = this.currentSession.get();
            if (currentSession != null && currentSession.isConnected()) {
                currentSession.send(request, false);
            }
        }
    }
    
    /**
     * The shared path for fire-and-forget packets: null packets and an offline session are
     * ignored, and nothing is registered with packetSink.
     */
    private void sendPacket(Packet p) {
    	if (p == null)
    		return;
    	
        SocketConnector currentSession = this.currentSession.get();
        if (currentSession != null && currentSession.isConnected()) {
            currentSession.send(p, false);
        }
    }

    /**
     * Unlike sendUiRequest, this has no session identity check, which lets onStartCommand send
     * watch requests over whatever session is current. uiId is normalised to "ui.start" before
     * branching.
     */
    private void sendUiGet(boolean isWatchRequest, WatchDevice watchDevice, WatchData watchData, String resumeKey, String uiId, String parent) {
        uiId = ViewUtils.isBlankOrNull(uiId) ? "ui.start" : uiId;

        RequestPacket request = null;
        if (resumeKey != null) {
            RequestElement resumeEvents = new RequestElement("key", new UiResumeEventParams(this));
            RequestElement resumeKeyParam = new RequestElement("resumekey", new ResumeKeyParams(this, resumeKey));
            request = packetFactory.createBasicRequest("fester.ui.get", isWatchRequest, watchDevice, watchData, false, new BaseEntity[]{resumeEvents, resumeKeyParam});
        } else { // No resume key.
            RequestElement profile = new RequestElement("key", new AccountIdParams(this, uiId));
            RequestElement pairingKey = new RequestElement("pairingkey", new HasKeyStatusParams(this));
            RequestElement requestParent = ViewUtils.isBlankOrNull(parent) ? null : new RequestElement("parent", new ClientIdParams(this, parent));
            request = packetFactory.createBasicRequest("fester.ui.get", isWatchRequest, watchDevice, watchData, false, new BaseEntity[]{profile, requestParent, pairingKey});
        }

        // Registered whether or not the send below happens.
        RequestManager sink = packetSink.get();
        if (sink != null) {
            sink.registerRequest(request);
        }

        SocketConnector currentSession = this.currentSession.get();
        if (currentSession != null && currentSession.isConnected()) {
            currentSession.send(request, false);
        }
    }

    /** Returns true if the given time is more than three minutes ago; false if it is null. */
    static boolean isExpired(Long time) {
        // Example: a time 200000 ms ago gives 200000 > 180000, so true; exactly 180000 ms ago
        // gives false; null is treated as 0 elapsed, so false.
        long now = System.currentTimeMillis();
        return (time == null ? 0L : now - time.longValue()) > 180000L;
    }
    
    /**
     * Convenience method to get the specified key's value in the properties table as a boolean.
     * <p/>
     * Returns false only if the value is "false"; true otherwise, also when the lookup fails.
     */
    private boolean getBooleanConfig(String key) {
        // The comparison is exact and case-sensitive, so "FALSE" or " false" yields true.
        try {
        	Object settingValue = ((FNBApp) getApplicationContext()).cache.getSettingValue(key);
            return "true".equals(settingValue) ? true:
            		"false".equals(settingValue) ? false : true;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Static bridge to the private boolean getter.
     */
    static boolean readBooleanConfig(CM service, String key) {
        return service.getBooleanConfig(key);
    }

    /**
     * The pnsId goes into the parent element; the acknowledgement is unsigned, unregistered and
     * dropped when offline.
     */
    final void sendPushAck(String operation, String pnsId) {
        SocketConnector current = currentSession.get();
        if (current != null && current.isConnected()) {
            GenericEntity parent = new GenericEntity("parent", new TokenIdParams(this, pnsId));
            RequestPacket pnsAck = packetFactory.createPlainRequest(operation, false, new BaseEntity[]{parent});
            current.send(pnsAck, false);
        }
    }

    /**
     * Static bridge to the private parent-event sender.
     */
    static void dispatchParentEvent(CM service, String operation, String parentId) {
        service.sendParentEvent(operation, parentId);
    }

    /**
     * Unlike the disconnect, unavailable and failure callbacks, going offline posts CM_OFFLINE but
     * keeps the service running.
     */
    static void onOffline(CM service, SocketConnector session) {
        if (session == service.currentSession.get()) {
            EventBus.getInstance().post(new Event(EventType.CM_OFFLINE));
        }
    }

    /**
     * Takes no session argument and instead checks that the current session is connected before
     * posting CM_ONLINE.
     */
    static void onOnline(CM service) {
        SocketConnector session = service.currentSession.get();
        if (session != null && session.isConnected()) {
            EventBus.getInstance().post(new Event(EventType.CM_ONLINE));
        }
    }

    static void onDisconnected(CM service, SocketConnector session) {
        if (session == service.currentSession.get()) {
            EventBus.getInstance().post(new Event(EventType.CM_DISCONNECTED));
            service.stopSelf();
        }
    }

    /**
     * Does nothing unless a request is pending and the current session is connected. The request
     * is refreshed by the factory before it is registered and sent.
     */
    static void sendPendingRequest(CM service) {
        SocketConnector session = service.currentSession.get();
        if (session != null && session.isConnected() && service.pendingRequest != null) {
            service.pendingRequest = service.packetFactory.refreshRequest(service.pendingRequest);
            RequestManager sink = service.packetSink.get();
            if (sink != null) {
                sink.registerRequest(service.pendingRequest);
            }
            session.send(service.pendingRequest, false);
            // Cleared after sending so the same request is sent only once.
            service.pendingRequest = null;
        }
    }

    /**
     * Posts CM_UNAVAILABLE and stops the service, which tears down the session in onDestroy.
     */
    static void onUnavailable(CM service, SocketConnector session) {
        if (session == service.currentSession.get()) {
            EventBus.getInstance().post(new Event(EventType.CM_UNAVAILABLE));
            service.stopSelf();
        }
    }

    /**
     * Builds fresh entity objects and a new PacketFactory on each call. connectionInfo must
     * already be set, because it is passed to the factory.
     */
    private void initPackets() {
        VersionInfo versionInfo = new VersionInfo(this);
        Device device = new Device(this);
        Fingerprint fingerprint = new Fingerprint(this);
        ContextElement context = new ContextElement(this);
        WatchDevice watchDevice = new WatchDevice(this);
        // Any result other than SUCCESS, such as services missing or needing an update, falls back
        // to the platform GPS provider.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            gmsProvider = new FusedGpsProvider(this);
        } else {
            gmsProvider = new AndroidGpsProvider(this);
        }
        packetFactory = new PacketFactory(this, versionInfo, device, gmsProvider, fingerprint, context, connectionInfo, watchDevice);
    }

    @Override
    public IBinder onBind(Intent p) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The order matters: strings first, then connectionInfo, which initPackets passes to the
        // factory, then the request manager, and only then the listeners that use them.
        cmHtml = getString(R.string.CMHTML);
        connectivityLostMessage = getString(R.string.connectivity_lost);
        connectionInfo = SecureStore.fromPreferences(this);
        initPackets();
        packetSink.set(new RequestManager((FNBApp) getApplication()));

        // Each action type is registered separately with the same listener; onAction only sees the
        // types listed here.
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_CANCEL));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_REQUEST));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_SUBMIT));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_ACTIVATE));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_BACKGROUND));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_FOREGROUND));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_EVENT));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_PONG));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_GCM_REGISTERED));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_PUSH_ACK));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_GEOFENCE_TRIGGER));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_BEACON_TRIGGER));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_UIREQUEST));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_JAILBREAK));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_REGISTER_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_TOKEN_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_MAINTENANCE_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_SECURITY_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_PURGE_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_PURGE_TOKENS_CONFIRM));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_TOKEN_REPLENISH));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_TOKEN_REPLENISH_ACK));
        ViewUtils.registerEventListener(this, eventListener, new Action.Filter(ActionType.CM_HCE_SECURITY_PASSCODE));

        // Fallback starts disabled, so requests made while offline produce CM_ERROR instead of
        // being queued.
        fallbackEnabled = false;
        pendingRequest = null;
    }

    @Override
    public void onDestroy() {
        // The sink is cleared first so responses arriving during teardown are dropped by
        // onReceived.
        packetSink.set(null);
        RequestPacket logoff;

        EventBus bus = EventBus.getInstance();
        ViewUtils.unregisterEventListener(eventListener);

        // Cancelled and cleared so a late timer callback fails the identity check in onPingTimer.
        HeartbeatMonitor cancelConnect = pendingConnect.getAndSet(null);
        if (cancelConnect != null) {
            cancelConnect.cancel();
        }

        // The session is removed from currentSession before the logoff is sent, so its callbacks
        // during the final send no longer match and cannot call stopSelf again.
        SocketConnector current_session = currentSession.getAndSet(null);
        logoff = packetFactory.createDefaultRequest("fester.auth.logoff", new BaseEntity[0]);
        if (current_session != null) {
        	current_session.send(logoff, true);
        }

        bus.post(new Event(EventType.CM_DISCONNECTED));

        // Stops location updates held by the factory, when it has a provider.
        if (packetFactory.location != null)
        	packetFactory.location.stop();

        fallbackEnabled = false;
        pendingRequest = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // START_STICKY is returned only when an intent was handled; a null intent, which the
        // platform delivers when it restarts a sticky service, returns START_NOT_STICKY without
        // connecting.
        final int handled = Service.START_STICKY;
        final int notHandled = Service.START_NOT_STICKY;

        boolean isWatchRequest = false;
        WatchDevice watchDevice = null;
        WatchData watchData = null;

        if (i != null) {
            isWatchRequest = i.getBooleanExtra("watchrequest", false);
            // Watch device and data extras are read only for watch requests; otherwise they stay
            // null.
            if (isWatchRequest) {
                watchDevice = i.getParcelableExtra("watchdevice");
                watchData = i.getParcelableExtra("watchdata");
            }

            String uiId = "ui.start";
            String parent = "";

            // Blank or missing extras keep the defaults "ui.start" and an empty parent.
            if (!ViewUtils.isBlankOrNull(i.getStringExtra("uiid"))) {
                uiId = i.getStringExtra("uiid");
            }

            if (!ViewUtils.isBlankOrNull(i.getStringExtra("parent"))) {
                parent = i.getStringExtra("parent");
            }
            
            SocketConnector currentSession = this.currentSession.get();
            // A new connection is considered unless a session already exists and this is a watch
            // request; watch requests over an existing session go straight to sendUiGet.
            if (currentSession == null || !isWatchRequest) {
            	
            	// Reloaded on every such start so a changed address or port in preferences is
            	// picked up.
            	connectionInfo = SecureStore.fromPreferences(this);
            	
                String type = "fester.ui.get";
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("type"))) {
                    type = i.getStringExtra("type");
                }
                
                String event = null;
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("event"))) {
                    event = i.getStringExtra("event");
                }
                
                // Integer.MAX_VALUE stands in when no "command" extra is present.
                int command = i.getIntExtra("command", Integer.MAX_VALUE);

                String uuid = "", major = "", minor = "";
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("uuid"))) {
                    uuid = i.getStringExtra("uuid");
                }
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("major"))) {
                    major = i.getStringExtra("major");
                }
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("minor"))) {
                    minor = i.getStringExtra("minor");
                }

                String key = "";
                String generatedMasterKey = "";
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("tokenkey"))) {
                    key = i.getStringExtra("tokenkey");
                }
                if (!ViewUtils.isBlankOrNull(i.getStringExtra("replenishrequest"))) {
                    generatedMasterKey = i.getStringExtra("replenishrequest");
                }

                String host = connectionInfo.address;
                int port = connectionInfo.port;
                // When the stored address and port equal the live session's, the session is
                // reused: only a UI request is sent and the type, event, beacon and token extras
                // are ignored.
                if (currentSession != null && currentSession.host != null && host.equals(currentSession.host) && port == currentSession.port) {
                    sendUiRequest(currentSession, uiId, parent, null, isWatchRequest, watchDevice, watchData);
                    // Nothing more to do, we are connected.
                    return handled;
                }

                // Recreate the packet factory with the new connection info.
                initPackets();
                // The task runs on its own daemon thread, not on the executor, and receives every
                // extra gathered above; "tokenkey" and "replenishrequest" arrive as key and
                // generatedMasterKey.
                WatchSyncTask connectTask = new WatchSyncTask(this, host, port, isWatchRequest, watchDevice, watchData, type, uiId, parent, event, command, uuid, major, minor, key, generatedMasterKey);
                ThreadFactory th = DaemonThreadFactory.getInstance();
                th.newThread(connectTask).start();

            } else { // currentSession != null && isWatchRequest
                // Reuses the existing session with no resume key, keeping the watch device and
                // data from the intent.
                sendUiGet(isWatchRequest, watchDevice, watchData, null, uiId, parent);
            }
            return handled;
        }

        return notHandled;
    }

}
