/*
 * Base for the foreground beacon services. A static starter packs a beacon id and notification
 * text into the start intent. Subclasses show a foreground notification and schedule one expiry
 * TimerTask per id on a Timer created on first use. A transition is passed to a BeaconTriggerTask
 * only when the entry's trigger text asks for it. A Bluetooth state-change listener is registered
 * in onCreate and removed in onDestroy, which also cancels the timer.
 */
package za.co.selvevo.connect.itt.loc;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class BeaconService extends Service {
  private static final String TAG = BeaconService.class.getSimpleName();

  private final EventListener receiver = new BluetoothOffListener(this);
  protected Timer timer;

  /**
   * Last transition reported for each fence or range id; subclasses compare new states with it so
   * that only changes are notified.
   */
  protected HashMap<String, FenceTransition> regionStates = new HashMap<String, FenceTransition>();
  /**
   * Pending expiry tasks by id. Scheduling again under the same id replaces the entry, so only the
   * newest task can then be reached through cancelTask.
   */
  protected HashMap<String, TimerTask> pendingTasks = new HashMap<String, TimerTask>();
  protected com.radiusnetworks.ibeacon.d beaconManager = com.radiusnetworks.ibeacon.d.a(this);

  public static void start(Context context, Class<? extends BeaconService> service, String id, String messageTitle, String messageText) {
    Intent i = new Intent(context, service)
        .putExtra("beaconId", id)
        .putExtra("notificationTitle", messageTitle)
        .putExtra("notificationText", messageText);
    // If the service is already running, this delivers another onStartCommand with the new extras
    // instead of creating a second instance.
    context.startService(i);
  }

  public final void startForegroundNotification(int id, String messageTitle, String messageText) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
        .setContentTitle(messageTitle)
        .setContentText(messageText)
        .setSmallIcon(R.drawable.offline);
    builder.setColor(getColor(R.color.teal));
    // BigTextStyle shows the full message when the notification is expanded. startForeground keeps
    // the service in the foreground while it runs.
    startForeground(id, builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText)).build());
  }

  public final void cancelTask(String key) {
    TimerTask task = pendingTasks.get(key);
    if (task != null) {
      task.cancel();
    }
    // The key is removed even when no task was stored, so an unknown key is a no-op.
    pendingTasks.remove(key);
  }

  public final void scheduleTask(String key, Long delay, TimerTask task) {
    // The timer is created on first use and set back to null in onDestroy, because a cancelled
    // java.util.Timer cannot schedule again.
    if (timer == null) {
      timer = new Timer();
    }
    if (timer != null) {
      pendingTasks.put(key, task);
      timer.schedule(task, delay);
    }
  }

  public final void notifyTransition(final FenceTransition state, final String requestType, final String parentLabelKey, final String childReplyKey, final String thisChildHash, final String lastChildTimeKey, final String reminderTTSKey) {
    // Only report transitions that the fence asked for
    if (requestType.contains(state.label)){
      // The check is a substring match, so a requestType whose text holds several labels, such as
      // both the ENTER and EXIT labels, lets each of those transitions through.
      String label = state.label;
      new BeaconTriggerTask(this, parentLabelKey, childReplyKey, label, thisChildHash, lastChildTimeKey, reminderTTSKey).execute();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service cannot be bound; it is driven only through startService
    // intents.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ViewUtils.registerEventListener(this, receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (timer != null) {
      timer.cancel();
    }
    timer = null;
    // Any Throwable from unregistering is swallowed, so the rest of the subclass shutdown still
    // runs.
    try {ViewUtils.unregisterEventListener(receiver);} catch (Throwable t) {}
  }
}
