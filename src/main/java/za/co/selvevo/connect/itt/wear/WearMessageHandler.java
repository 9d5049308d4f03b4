/*
 * Decodes each message the watch sends and turns it into work for the app. handleMessage first
 * binds the WatchSession to the sending node and answers any other node with a direct reply. For
 * every non-null event it queues a type 13 message to the bound node, then reads the DataMap
 * payload and branches on its integer type. Most types become CM service intents or event-bus
 * actions that carry a WatchDevice built from the device_info JSON and, when a signature is
 * present, a WatchData. Type 10 and type 14 feed the session's image queue, and type 100 clears
 * the session binding.
 */
package za.co.selvevo.connect.itt.wear;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import fnb.cache.ImageLoader;
import fnb.device2.DeviceInfo2;
import fnb.graphics.BitmapHelper;
import fnb.json.JsonHelper;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.shared.watchui.xml.CustomRequest;
import za.co.selvevo.connect.itt.shared.watchui.xml.FormValue;
import za.co.selvevo.connect.itt.shared.watchui.xml.Navigate;
import za.co.selvevo.connect.itt.shared.watchui.xml.Submit;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;

public class WearMessageHandler {

    private static final String TAG = WearMessageHandler.class.getSimpleName();
    /**
     * In the construction shown in WatchSession, context and app are the same application object.
     */
    private Context context;
    private FNBApp app;
    private WatchSession session;
    /**
     * The event from the last type 2, 3, 10 or 17 message; it is set before processing, so it
     * stays set even when processing throws.
     */
    public MessageEvent currentEvent;

    public WearMessageHandler(final Context context, final FNBApp app, final WatchSession session) {
        this.context = context;
        this.app = app;
        this.session = session;
    }

    /**
     * Builds a CM_SUBMIT action from a watch submit. The value field is Submit JSON, and its form
     * values become a Form array in iteration order: for example, two values with keys a and b
     * give forms[0] for a and forms[1] for b. The action also carries the Submit's type, uiid and
     * parent.
     */
    private static void postSubmit(final DataMap dataMap) {
        final String submitValue = dataMap.getString("value");
        final String submitSignature = dataMap.getString("signature");
        final boolean keyIncluded = dataMap.getBoolean("havekey");

        final Submit submit = new JsonHelper().fromJson(submitValue, Submit.class);
        // WatchData holds the raw value string together with its signature and havekey flag; a
        // missing or empty signature gives a null parcelable.
        final WatchData watchData = submitSignature != null && submitSignature.length() > 0 ?
                new WatchData(submitValue, submitSignature, keyIncluded) : null;

        // device_info is parsed into DeviceInfo2 and copied into a WatchDevice, which travels with
        // the action.
        final DeviceInfo2 deviceInfo = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
        final WatchDevice watchDevice = new WatchDevice();
        watchDevice.updateFrom(deviceInfo);

        final Form[] forms = new Form[submit.getFormValues().size()];
        int i = 0;

        for (final FormValue formValue : submit.getFormValues()) {
            forms[i] = new Form(formValue.getKey(), formValue.getValue());
            i++;
        }

        final Action fUiSubmit = new Action(ActionType.CM_SUBMIT)
                .withString("type", submit.getType())
                .putBoolean("watchrequest", true)
                .putParcelable("watchdevice", watchDevice)
                .putParcelable("watchdata", watchData)
                .putBoolean("signed", true)
                .putParcelable("key", new Key(submit.getUiid()))
                .putParcelable("parent", new Parent(submit.getParent()))
                .putParcelableArray("form", forms);

        final EventBus eventBus = EventBus.getInstance();
        // Posted on the shared EventBus; the caller resets image sending after this returns.
        eventBus.post(fUiSubmit);
    }

    /**
     * Asks CM to restore the watch UI with uiid ui.resume. Here WatchData pairs the device_info
     * string, not a value field, with the signature. Afterwards image sending is reset and the
     * loaded message ids are cleared.
     */
    private void resumeUi(final DataMap dataMap, final FNBApp app) {
        final String value = dataMap.getString("device_info");
        final String signature = dataMap.getString("signature");
        final boolean keyIncluded = dataMap.getBoolean("havekey");

        final WatchData watchData = signature != null && signature.length() > 0 ?
                new WatchData(value, signature, keyIncluded) : null;

        final DeviceInfo2 deviceInfo = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
        final WatchDevice watchDevice = new WatchDevice();
        watchDevice.updateFrom(deviceInfo);

        // Command 1550 and the parent "me" match the type 1 path; only the uiid differs.
        final Intent intent2 = new Intent(this.context, CM.class)
                .putExtra("command", 1550)
                .putExtra("uiid", "ui.resume")
                .putExtra("watchrequest", true)
                .putExtra("watchdata", watchData)
                .putExtra("parent", "me")
                .putExtra("watchdevice", watchDevice);

        this.context.startService(intent2);

        app.wearSync.reset();
        app.wearSync.clearLoadedImages();
    }

    /**
     * Runs for every message from IncomingWearService. Unparseable payloads, unknown types and any
     * exception inside a case end handling without a reply beyond the type 13 message.
     */
    public final void handleMessage(final MessageEvent messageEvent) {
        // set current nodeId

        boolean messagePathAllowed = false;

        if (messageEvent != null) {
            // A null session node means no watch is bound yet, so the first sender is adopted.
            // After that only messages from that node are processed: with node A bound, a message
            // from node B gets the type 18 reply and nothing more.
            if (this.session.nodeId == null || this.session.nodeId.equals(messageEvent.getSourceNodeId())) {
                if (this.session.nodeId == null) {
                    this.session.nodeId = messageEvent.getSourceNodeId();
                }

                messagePathAllowed = true;
            } else {
                // reject messages from a node other than the session's node
                final String sourceNodeId = messageEvent.getSourceNodeId();

                // The reply to the foreign node goes as a direct message, because the regular
                // queue only reaches the session's bound node.
                final DataMap dataMap = new DataMap();
                dataMap.putInt("type", 18);

                final byte[] message = dataMap.toByteArray();

                final Intent intent = new Intent(this.session.context, OutgoingWearService.class);
                intent.putExtra("direct_message", true);
                intent.putExtra("node_id", sourceNodeId);
                intent.putExtra("message", message);

                this.session.context.startService(intent);

                messagePathAllowed = false;
            }

            // Queued for the bound node whether or not the sender was accepted, and before the
            // payload is parsed.
            final DataMap responseMap = new DataMap();
            responseMap.putInt("type", 13);

            this.session.sendMessage(responseMap.toByteArray());

            if (messagePathAllowed) {
                final byte[] data = messageEvent.getData();

                DataMap dataMap = null;

                // A null or empty payload ends handling here; only the type 13 message has been
                // queued.
                if (data != null) {
                    if (data.length > 0) {
                        try {
                            // A parse that throws or returns null ends handling without further
                            // reply.
                            dataMap = DataMap.fromByteArray(data);

                            if (dataMap == null) {
                                return;
                            }
                        } catch (Throwable iae) {
                            return;
                        }

                        // getInt yields 0 when type is missing, which falls through to default.
                        final int messageType = dataMap.getInt("type");
                        final String messageId = dataMap.getString("message_id");

                        // Each non-empty message_id is appended whatever the type; the list is
                        // cleared only by type 1, type 100 and resumeUi.
                        if (messageId != null && !messageId.isEmpty()) {
                            this.session.loadedImages.add(messageId);
                        }

                        switch (messageType) {
                            // Type 1 starts a watch UI through CM with uiid ui.start, then resets
                            // image sending and clears loaded ids; the ready flag is not checked
                            // on this path.
                            case 1:
                                String value;
                                String signature;
                                boolean keyIncluded;
                                WatchData watchData;
                                DeviceInfo2 deviceInfo;
                                WatchDevice watchDevice;
                                Intent intent = null;

                                try {
                                    // value comes from device_info, so this WatchData pairs the
                                    // device JSON with the signature.
                                    value = dataMap.getString("device_info");
                                    signature = dataMap.getString("signature");
                                    keyIncluded = dataMap.getBoolean("havekey");

                                    if (signature != null && signature.length() > 0) {
                                        watchData = new WatchData(value, signature, keyIncluded);
                                    } else {
                                        watchData = null;
                                    }

                                    deviceInfo = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
                                    watchDevice = new WatchDevice();
                                    watchDevice.updateFrom(deviceInfo);

                                    // add to post properties
                                    intent = new Intent(this.context, CM.class)
                                            .putExtra("command", 1550)
                                            .putExtra("uiid", "ui.start")
                                            .putExtra("watchrequest", true)
                                            .putExtra("watchdata", watchData)
                                            .putExtra("parent", "me")
                                            .putExtra("watchdevice", watchDevice);

                                    // The reset follows startService, so images queued for the old
                                    // UI are dropped once the start is requested.
                                    this.context.startService(intent);

                                    this.app.wearSync.reset();
                                    this.app.wearSync.clearLoadedImages();
                                } catch (Exception e) {

                                }
                            break;
                            // Type 2 is a submit: while ready is false it becomes a CM_SUBMIT
                            // action, and while ready is true the watch is sent through resumeUi
                            // instead.
                            case 2:
                                try {
                                    // remember the current event
                                    this.currentEvent = messageEvent;

                                    if (!this.session.ready) {
                                        postSubmit(dataMap);
                                        // The reset drops any queued images and clears the sending
                                        // flag, so the next queued image starts a new intent.
                                        app.wearSync.reset();
                                    } else {
                                        resumeUi(dataMap, this.app);
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            // Type 3 is navigation: Navigate JSON in value supplies the request
                            // type, uiid and parent of a CM_REQUEST action; ready true leads to
                            // resumeUi instead.
                            case 3:
                                Navigate navigate;

                                try {
                                    // remember the current event
                                    this.currentEvent = messageEvent;

                                    if (!this.session.ready) {
                                        value = dataMap.getString("value");
                                        signature = dataMap.getString("signature");
                                        keyIncluded = dataMap.getBoolean("havekey");

                                        navigate = new JsonHelper().fromJson(value, Navigate.class);

                                        if (signature != null && signature.length() > 0) {
                                            // Unlike type 1, this WatchData pairs the value JSON,
                                            // not device_info, with the signature.
                                            watchData = new WatchData(value, signature, keyIncluded);
                                        } else {
                                            watchData = null;
                                        }

                                        deviceInfo = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
                                        watchDevice = new WatchDevice();
                                        watchDevice.updateFrom(deviceInfo);

                                        // post the request for processing
                                        final Action requestAction = new Action(ActionType.CM_REQUEST)
                                                .withString("request", navigate.getType())
                                                .putBoolean("watchrequest", true)
                                                .putParcelable("watchdevice", watchDevice)
                                                .putParcelable("watchdata", watchData)
                                                .putBoolean("signed", true)
                                                .putParcelable("key", new Key(navigate.getUiid()))
                                                .putParcelable("parent", new Parent(navigate.getParent()));

                                        final EventBus eventBus = EventBus.getInstance();
                                        eventBus.post(requestAction);
                                        this.app.wearSync.reset();
                                    } else {
                                        resumeUi(dataMap, this.app);
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            // Type 10 asks for an image: value is the cache key, and the watch's
                            // resolution is passed to the memory-cache lookup.
                            case 10:
                                String key;
                                DeviceInfo2 deviceInfo2;
                                WatchDevice watchDevice2;

                                try {
                                    // remember the current event
                                    this.currentEvent = messageEvent;

                                    key = dataMap.getString("value");

                                    deviceInfo2 = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
                                    watchDevice2 = new WatchDevice();
                                    watchDevice2.updateFrom(deviceInfo2);

                                    final WatchSession watchSession = this.app.wearSync;
                                    final String resolution = watchDevice2.resolution;

                                    // check if the bitmap exists in memory
                                    final ImageLoader imageLoader = ((FNBApp) watchSession.context).serviceManager;
                                    // Only the in-memory cache is checked here; a miss is not
                                    // loaded at this point.
                                    final Bitmap bitmap = imageLoader.memoryCache.get(key, watchSession.context, resolution);

                                    // A hit is queued at once. A miss records the key, so
                                    // WatchEventListener can queue it when IMAGES_UPDATED names
                                    // it.
                                    if (bitmap != null) {
                                        BitmapHelper.prepare(bitmap);

                                        // add the request to the queue
                                        watchSession.queueImage(key, bitmap);
                                    } else {
                                        watchSession.pendingImages.add(key);
                                    }

                                } catch (Exception e) {

                                }
                                break;
                            // Type 14 asks for the next image. Another one-image intent starts if
                            // any remain; otherwise sending is cleared so the next queueImage
                            // starts a fresh intent. With three queued images, the first intent
                            // sends one, two type 14 messages send the other two, and a third
                            // finds the queue empty.
                            case 14:
                                try {
                                    final WatchSession watchSession = this.app.wearSync;

                                    if (watchSession.imageQueue.size() > 0) {
                                        final Intent intent3 = new Intent(watchSession.context, OutgoingWearService.class);
                                        intent3.putExtra("image_data", true);

                                        watchSession.context.startService(intent3);
                                    } else {
                                        watchSession.sending = false;
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            // Type 17 is a custom request tied to the current UI: its Key comes
                            // from currentUiid instead of the payload, and no parent is set.
                            case 17:
                                try {
                                    // remember the current event
                                    this.currentEvent = messageEvent;

                                    final String uiid = this.app.wearSync.currentUiid;

                                    // Without a current UI id the message is dropped.
                                    if (uiid != null) {
                                        // ready true leads to resumeUi instead of forwarding the
                                        // request.
                                        if (!this.session.ready) {
                                            final String value2 = dataMap.getString("value");
                                            final String signature2 = dataMap.getString("signature");
                                            final boolean keyIncluded2 = dataMap.getBoolean("havekey");

                                            final CustomRequest customRequest = new JsonHelper().fromJson(value2, CustomRequest.class);

                                            final WatchData watchData2 = signature2 != null && signature2.length() > 0 ?
                                                    new WatchData(value2, signature2, keyIncluded2) : null;

                                            // here we construct the device object for the respective UI calls

                                            final DeviceInfo2 deviceInfo3 = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
                                            final WatchDevice watchDevice3 = new WatchDevice();
                                            watchDevice3.updateFrom(deviceInfo3);

                                            final Action requestAction = new Action(ActionType.CM_REQUEST)
                                                    .withString("request", customRequest.getType())
                                                    .putBoolean("watchrequest", true)
                                                    .putParcelable("watchdevice", watchDevice3)
                                                    .putParcelable("watchdata", watchData2)
                                                    .putBoolean("signed", true)
                                                    .putParcelable("key", new Key(uiid));

                                            final EventBus eventBus = EventBus.getInstance();
                                            eventBus.post(requestAction);
                                            this.app.wearSync.reset();
                                        } else {
                                            resumeUi(dataMap, this.app);
                                        }
                                    }

                                } catch (Exception e) {

                                }
                                break;
                            // Type 100 clears image state, loaded ids, the current UI id and the
                            // node binding first, so the next message from any node rebinds the
                            // session.
                            case 100:
                                try {

                                    final FNBApp fnbapp = this.app;

                                    fnbapp.wearSync.reset();
                                    fnbapp.wearSync.clearLoadedImages();
                                    fnbapp.wearSync.currentUiid = null;
                                    fnbapp.wearSync.nodeId = null;

                                    // When the app is not in the foreground it is shut down and no
                                    // request is posted; the break leaves the switch from inside
                                    // the try.
                                    if (!fnbapp.foreground) {
                                        fnbapp.shutdown();
                                        break;
                                    }

                                    final String value4 = dataMap.getString("value");
                                    final String signature4 = dataMap.getString("signature");
                                    final boolean keyIncluded4 = dataMap.getBoolean("havekey");

                                    final CustomRequest customRequest2 = new JsonHelper().fromJson(value4, CustomRequest.class);

                                    final WatchData watchData4 = signature4 != null && signature4.length() > 0 ?
                                            new WatchData(value4, signature4, keyIncluded4) : null;

                                    // here we construct the device object for the respective UI calls

                                    final DeviceInfo2 deviceInfo4 = new JsonHelper().fromJson(dataMap.getString("device_info"), DeviceInfo2.class);
                                    final WatchDevice watchDevice4 = new WatchDevice();
                                    watchDevice4.updateFrom(deviceInfo4);

                                    // This request carries neither a key nor a parent, unlike the
                                    // other CM_REQUEST actions, and image sending is not reset
                                    // afterwards.
                                    final Action requestAction = new Action(ActionType.CM_REQUEST)
                                            .withString("request", customRequest2.getType())
                                            .putBoolean("watchrequest", true)
                                            .putParcelable("watchdevice", watchDevice4)
                                            .putParcelable("watchdata", watchData4)
                                            .putBoolean("signed", true);

                                    final EventBus eventBus = EventBus.getInstance();
                                    eventBus.post(requestAction);
                                } catch (Exception e) {

                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
