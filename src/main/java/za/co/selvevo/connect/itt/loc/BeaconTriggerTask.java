/*
 * Forwards one beacon transition from a background thread. The transition is described by its
 * type, parent, event, uuid, major and minor strings. When the application object's online flag is
 * set, it posts a CM_BEACON_TRIGGER action carrying those six values on the shared EventBus.
 * Otherwise it calls refresh on the application and starts the CM service with a numeric command
 * extra plus the same six values as intent extras. The fields are set once in the constructor and
 * only read in doInBackground.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;

/**
 * Beacon transition task.
 */
public final class BeaconTriggerTask extends AsyncTask<Void, Void, Void> {

    /**
     * Only used to reach the application object and to start the service, so any Context belonging
     * to this app will do.
     */
    private Context context;
    private String type;
    private String parent;
    private String event;
    private String uuid;
    private String major;
    private String minor;

    /**
     * Instantiate task.
     *
     * @param context
     *            context
     * @param type
     *            type
     * @param parent
     *            parent
     * @param event
     *            event
     * @param uuid
     *            uuid
     * @param major
     *            major
     * @param minor
     *            minor
     */
    public BeaconTriggerTask(final Context context, final String type, final String parent, final String event,
            final String uuid, final String major, final String minor) {
        this.context = context;
        this.type = type;
        this.parent = parent;
        this.event = event;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    protected Void doInBackground(final Void... args) {

        // The cast requires the application context to be the app's own application class; any
        // other class throws ClassCastException here on the background thread.
        if (((FNBApp) context.getApplicationContext()).online) {

            // Post direct
            EventBus.getInstance().post(new Action(ActionType.CM_BEACON_TRIGGER).withString("type", this.type)
                            .withString("event", this.event).withString("parent", this.parent)
                            .withString("uuid", this.uuid).withString("major", this.major)
                            .withString("minor", this.minor));
        } else {

            ((FNBApp) context.getApplicationContext()).refresh();

            // Hand the trigger to the connection service
            context.startService(new Intent(this.context, CM.class).putExtra("command", 1554)
                    .putExtra("type", this.type).putExtra("event", this.event).putExtra("parent", this.parent)
                    .putExtra("uuid", this.uuid).putExtra("major", this.major).putExtra("minor", this.minor));
        }
        // No result is produced, so onPostExecute has nothing to act on.
        return null;
    }
}
