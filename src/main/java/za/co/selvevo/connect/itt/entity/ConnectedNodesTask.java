/*
 * Background task that connects a Google API client, then copies the display name of a connected
 * wearable node into the given watch device's platform field.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class ConnectedNodesTask extends AsyncTask {
    final WatchDevice device;
    final GoogleApiClient client;

    ConnectedNodesTask(WatchDevice device, GoogleApiClient client) {
        this.device = device;
        this.client = client;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Blocks for up to 30 seconds. If the connect fails, the device is left untouched and the
        // task returns null.
        if (client.blockingConnect(30L, TimeUnit.SECONDS).isSuccess()) {
            List<Node> nodes = Wearable.NodeApi.getConnectedNodes(client).await().getNodes();

            int nodeCount = nodes.size();
            if (nodeCount > 0) {
                Iterator i = nodes.iterator();

                // Each node overwrites platform in turn, so when several nodes are connected the
                // last one listed wins.
                while (i.hasNext()) {
                    final Node node = (Node) i.next();
                    device.platform = node.getDisplayName();
                }
            }
        }
        return null;
    }


}
