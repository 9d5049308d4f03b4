/*
 * Turns bus events into changes on the shared FNBApp. Navigation events refresh the session,
 * record touches or record foreground changes. Connection events set the online flag, and phone
 * events update latency and the connect number. Location and jailbreak events store or inspect
 * their payload. The EventType switch runs first and the ActionType switch second, and each is
 * skipped when its type lookup returns null.
 */
package za.co.selvevo.connect.session;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import fnb.jailbreak.JailbreakDetector;

import za.co.selvevo.connect.itt.entity.JailbreakInfo;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class AppEventHandler implements EventListener {
   final FNBApp app;
   AppEventHandler(FNBApp app) {
      this.app = app;
   }
   @Override
   public final void onEvent(Context context, EventBase event) {
      EventType eventType = EventType.fromEvent(event);
      if (eventType != null) {
         switch (eventType) {
            case NM_START:
               this.app.refresh();
               break;
            case NM_TOUCHED:
               this.app.recordTouch();
               break;
            case CM_ONLINE:
               this.app.online = true;
               // Going online clears wearSync.ready and going offline sets it; CM_CONNECTING
               // changes only the online flag.
               this.app.wearSync.ready = false;
               break;
            case CM_OFFLINE:
               this.app.online = false;
               this.app.wearSync.ready = true;
               break;
            case CM_CONNECTING:
               this.app.online = false;
               break;
            case CM_DISCONNECTED:
               this.app.onDisconnected();
               break;
            case NM_BACKGROUND:
               this.app.foreground = false;
               // The "clazz" string from the event goes with the new foreground flag to
               // FNBApp.recordActivityChange.
               this.app.recordActivityChange(this.app.foreground, event.getString("clazz"));
               break;
            case NM_FOREGROUND:
               NotificationManager notificationManager =
                  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               // Coming to the foreground cancels every notification this app has shown, including
               // those posted by FNBApp.dispatchAction.
               notificationManager.cancelAll();
               this.app.foreground = true;
               this.app.recordActivityChange(this.app.foreground, event.getString("clazz"));
               break;
            case PHONE_QUALITY:
               // A PHONE_QUALITY event without "latency" sets Integer.MAX_VALUE, the same value
               // FNBApp starts with and PHONE_STOPPED restores.
               this.app.latency = event.getInt("latency", Integer.MAX_VALUE);
               break;
            case PHONE_STOPPED:
               this.app.latency = Integer.MAX_VALUE;
               this.app.connectNumber = null;
               break;
            case LOCATION_UPDATED:
               // The cast assumes the "location" parcelable is a Location; any other type throws
               // ClassCastException.
               this.app.location = (Location) event.getParcelable("location");
               break;
            case JAIL_BREAK_CHECK:
               final JailbreakInfo j =
                  (JailbreakInfo) event.getParcelable("jailbreak_info");
               // The incoming info is inspected by a new detector together with the app, and the
               // result is posted back as a CM_JAILBREAK action under the same "jailbreak_info"
               // key.
               JailbreakDetector jailbreakDetector = new JailbreakDetector();
               JailbreakInfo jailbreakInfo = jailbreakDetector.inspect(this.app, j);
               EventBus.getInstance().post(new Action(ActionType.CM_JAILBREAK)
                  .putParcelable("jailbreak_info", jailbreakInfo));
               break;
         }
      }
      ActionType actionType = ActionType.fromEvent(event);
      if (actionType != null) {
         switch (actionType) {
            case CM_EVENT:
               event.getString("type");
               event.getString("value");
               // CM_EVENT is the only action handled; it refreshes the session's last-activity
               // time just as a touch does.
               this.app.recordActivity();
               break;
         }
      }
   }
}
