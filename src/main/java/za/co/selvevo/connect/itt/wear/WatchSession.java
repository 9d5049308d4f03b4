/*
 * Per-application state for the link to one watch, shared by WearMessageHandler,
 * WatchEventListener and OutgoingWearService. Outgoing byte messages and image data items go into
 * two concurrent queues, and enqueueing starts OutgoingWearService to drain them. nodeId binds the
 * session to the first watch node that messages it. For images, a sending flag allows only one
 * image intent to be in flight until the watch asks for more or reset clears both the flag and the
 * image queue.
 */
package za.co.selvevo.connect.itt.wear;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import fnb.device2.XmlNode;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.EventListener;

public final class WatchSession {

    /**
     * the debugging tag
     */
    public static final String TAG = WatchSession.class.getSimpleName();

    /**
     * the context to be used by the session
     */
    public Context context;
    private BluetoothAdapter bluetoothAdapter;
    public String currentUiid;
    /**
     * Concurrent queues, because they are filled by callers and drained on the OutgoingWearService
     * worker thread.
     */
    ConcurrentLinkedQueue<byte[]> messageQueue = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<PutDataRequest> imageQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null until the first watch message arrives; WearMessageHandler sets it from the sender and
     * clears it on type 100, and OutgoingWearService clears it on connection failure.
     */
    String nodeId = null;
    /**
     * Image keys the watch asked for that were not in memory; WatchEventListener queues each one
     * when its image arrives.
     */
    List<String> pendingImages = new ArrayList<>();
    /** message_id of each watch request; a ui sent back to the watch carries the last one. */
    public List<String> loadedImages = new ArrayList<>();
    public WearMessageHandler wearHandler;

    /**
     * When true, watch messages of types 2, 3 and 17 go to resumeUi instead of being forwarded as
     * submit or request actions.
     */
    public boolean ready = true;
    /** Id of the last request whose ui went to the watch. */
    public String lastRequestId;
    /** Message held until the server confirms the watch session resumed (watchresumeresponse). */
    public byte[] pendingResume;
    public EventListener listener = new WatchEventListener(this);
    /**
     * True while an image intent is outstanding; reset clears it, and so does a type 14 message
     * that finds the image queue empty.
     */
    boolean sending = false;

    public WatchSession(final Context context) {
        this.context = context;
        // getDefaultAdapter returns null on devices without Bluetooth, and sendMessage treats null
        // the same as a disabled adapter.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The context is cast to FNBApp, so it must be the application object; the handler
        // receives it both as context and as app.
        this.wearHandler = new WearMessageHandler(context, (FNBApp) context, this);
    }

    private void enqueueMessage(byte[] message) {
        this.messageQueue.add(message);
    }

    /**
     * Recursive copy: a child that has children of its own is converted recursively, and a leaf
     * child becomes a node with its name and attributes.
     */
    public final XmlNode toXmlNode(final XmlTag xmlTag) {
        final XmlNode node = new XmlNode(xmlTag.name, xmlTag.attributes);

        final List<XmlTag> children = xmlTag.children;

        for (final XmlTag xmlTag2 : children) {
            if (xmlTag2.children.size() > 0) {
                node.addChild(toXmlNode(xmlTag2));
            } else {
                node.addChild(new XmlNode(xmlTag2.name, xmlTag2.attributes));
            }
        }

        return node;
    }

    final void clearLoadedImages() {
        if (this.loadedImages != null) {
            this.loadedImages.clear();
        }
    }

    final void queueImage(final String key, final Bitmap bitmap) {
        // Every image uses the same data path, so a later put updates the item at that path; the
        // name entry carries the key alongside the asset.
        final PutDataMapRequest dataMap = PutDataMapRequest.create(this.context.getString(R.string.path_prefix));

        final DataMap map = dataMap.getDataMap();

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 50 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);

        final byte[] asset = baos.toByteArray();
        map.putAsset("image", Asset.createFromBytes(asset));
        dataMap.getDataMap().putString("name", key);

        final PutDataRequest request = dataMap.asPutDataRequest();

        this.imageQueue.add(request);

        // Only an image queued while no send is in flight starts the service; the others wait
        // until the watch asks for the next one.
        if (!this.sending) {
            this.sending = true;
            final Intent intent = new Intent(this.context, OutgoingWearService.class);
            intent.putExtra("image_data", true);

            this.context.startService(intent);
        }

        // The key leaves pendingImages once it is queued, so a repeated IMAGES_UPDATED for it is
        // ignored.
        this.pendingImages.remove(key);
    }

    /** Sends the held message, if any. */
    public final void resume(final byte[] message) {
        // A null message is skipped; otherwise it takes the normal sendMessage path, including the
        // Bluetooth check.
        if (message != null) {
            sendMessage(message);
        }
    }

    public final void sendMessage(final byte[] dataMap) {
        // enqueue the message
        final boolean enabled = this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();

        // With Bluetooth off or missing, the caller's payload is not queued; a DataMap holding
        // only type 15 goes in its place.
        if (enabled) {
            enqueueMessage(dataMap);
        } else {
            final DataMap dataMap2 = new DataMap();
            dataMap2.putInt("type", 15);

            enqueueMessage(dataMap2.toByteArray());
        }

        // Started on every call; IntentService queues the intent, and its drain loop sends
        // whatever the queue holds at that time.
        this.context.startService(new Intent(this.context, OutgoingWearService.class));
    }

    public final void reset() {
        // Clears only the image path; messageQueue, pendingImages and loadedImages keep their
        // contents.
        this.sending = false;
        this.imageQueue.clear();
    }

}
