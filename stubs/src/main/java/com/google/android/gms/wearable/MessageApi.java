package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.MessageApi. A message to a
 * watch in Wearable.NodeApi.connectedNodes over a connected client is delivered: it is appended to
 * sent, where the watch side (a test or run) reads it. Otherwise the result fails with
 * TARGET_NODE_NOT_CONNECTED (4000).
 */
public final class MessageApi {

    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface SendMessageResult extends Result {
        int getRequestId();
    }

    /** A delivered message. */
    public static final class Message {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    public final List<Message> sent = new CopyOnWriteArrayList<Message>();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final boolean delivered = client.isConnected() && Wearable.NodeApi.isConnected(nodeId);
        final int requestId;
        synchronized (sent) {
            if (delivered) {
                sent.add(new Message(nodeId, path, data));
            }
            requestId = delivered ? sent.size() : -1;
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return new Status(delivered ? 0 : TARGET_NODE_NOT_CONNECTED);
            }
        });
    }
}
