/*
 * Background intent service that delivers outgoing traffic to the watch through a Wearable
 * GoogleApiClient. The extras on each intent select one of three modes: image_data sends one data
 * item from the session's image queue, direct_message sends one byte payload to an explicit node,
 * and any other intent drains the session's message queue to the session's node. The client is
 * built and connected in onCreate and disconnected in onDestroy. A send path reconnects it with a
 * ten-second blocking wait when needed, and a reported connection failure clears the shared node
 * id.
 */
package za.co.selvevo.connect.itt.wear;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

public final class OutgoingWearService extends IntentService implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = OutgoingWearService.class.getSimpleName();

    /**
     * Created once per service instance in onCreate; every send path uses it.
     */
    private GoogleApiClient client;

    /**
     * Cached copy of the session's node id; once non-null it is not read again, so a later clear
     * in the session does not reach this instance.
     */
    private String nodeId = null;

    public OutgoingWearService() {
        super("OutgoingWearService");
    }

    /**
     * Reads the session's node id only while the cache is null; a null result means no watch has
     * messaged yet, and the callers then skip sending.
     */
    private String getNodeId() {
        if (nodeId == null) {
            final FNBApp app = (FNBApp) this.getApplication();
            this.nodeId = app.wearSync.nodeId;
        }

        return this.nodeId;
    }

    @Override
    public final void onConnectionFailed(final ConnectionResult connectionResult) {
        final FNBApp app = (FNBApp) this.getApplication();

        // With the shared node id cleared, the next message from any watch node binds the session
        // again in WearMessageHandler.handleMessage.
        app.wearSync.nodeId = null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        if (this.client == null) {
            // The service registers itself as the failure listener, so a failure reported to the
            // listener clears the shared node id.
            this.client = new GoogleApiClient.Builder(this).addApi(Wearable.API).addOnConnectionFailedListener(this).build();
        }

        if (!this.client.isConnected()) {
            this.client.connect();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.client != null) {
            this.client.disconnect();
        }
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        // image_data takes precedence over direct_message; an intent with neither extra drains the
        // message queue.
        if (intent.getBooleanExtra("image_data", false)) {
            if (getNodeId() != null) {
                if (!this.client.isConnected()) {
                    final long time = System.currentTimeMillis();

                    // onHandleIntent runs on the IntentService worker thread, so the blocking wait
                    // does not hold the main thread; if the connect fails the intent ends and the
                    // image stays queued.
                    if (!this.client.blockingConnect(10, TimeUnit.SECONDS).isSuccess()) {
                        return;
                    }
                }
                final FNBApp app = (FNBApp) this.getApplication();
                // Only one image is taken per intent; when the watch asks for more,
                // WearMessageHandler starts another image intent if any remain.
                final PutDataRequest request = app.wearSync.imageQueue.poll();
                if (request != null) {
                    Wearable.DataApi.putDataItem(client, request);
                }
            }
        } else if (intent.getBooleanExtra("direct_message", false)) {
            // Direct messages skip the node-id check, so this path can reach a node other than the
            // one the session is bound to.
            final String nodeId = intent.getStringExtra("node_id");
            final byte[] message = intent.getByteArrayExtra("message");

            if (nodeId != null && message != null) {
                // The blocking connect is tried only when the client is not already connected; a
                // failed connect drops this direct message.
                if (!this.client.isConnected() && !this.client.blockingConnect(10, TimeUnit.SECONDS).isSuccess()) {
                    return;
                }
                final PendingResult<MessageApi.SendMessageResult> result =
                        Wearable.MessageApi.sendMessage(client, nodeId, this.getString(R.string.path_prefix), message);

                result.setResultCallback(new DirectMessageResultCallback(this));
            }
        } else {
            // Without a bound node nothing is sent, and the queued messages stay for a later
            // intent.
            if (this.getNodeId() != null) {
                if (!this.client.isConnected()) {
                    final long time = System.currentTimeMillis();

                    if (!this.client.blockingConnect(10, TimeUnit.SECONDS).isSuccess()) {
                        return;
                    }
                }

                final FNBApp app = (FNBApp) this.getApplication();

                // send all messages waiting
                byte[] message;
                // Drains the whole queue in one pass, including messages added while the loop
                // runs; each send gets its own callback.
                while ((message = app.wearSync.messageQueue.poll()) != null) {
                    // getNodeId returns the cached value here, so every message in one drain goes
                    // to the same node.
                    final PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(this.client,
                            this.getNodeId(),
                            this.getString(R.string.path_prefix),
                            message);

                    result.setResultCallback(new BroadcastResultCallback(this));
                }
            }
        }
    }

}
