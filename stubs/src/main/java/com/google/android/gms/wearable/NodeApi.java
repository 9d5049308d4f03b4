package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.NodeApi: the watches now
 * paired and in reach. A test or run adds a watch to connectedNodes to pair it.
 */
public final class NodeApi {

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    public final List<Node> connectedNodes = new CopyOnWriteArrayList<Node>();

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final boolean connected = client.isConnected();
        // Copies connectedNodes at the time of the call, or gives an empty list for a disconnected
        // client; Play services gets the list from the wearable network instead.
        final List<Node> nodes = connected ? new ArrayList<Node>(connectedNodes) : new ArrayList<Node>();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return new Status(connected ? 0 : 17);
            }
        });
    }

    /**
     * Package-private helper that Play services' NodeApi does not have.
     */
    boolean isConnected(String nodeId) {
        for (Node node : connectedNodes) {
            if (node.getId().equals(nodeId)) {
                return true;
            }
        }
        return false;
    }
}
