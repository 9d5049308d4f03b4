/*
 * Acts as the process-wide session hub: it holds shared session state (online and foreground
 * flags, call latency, current connect number, last location) and owns the caches and managers
 * that other code reaches through its public fields. onCreate registers an AppEventHandler for
 * connection, navigation, phone, location and jailbreak events, and that handler writes back into
 * these fields or calls refresh, recordTouch, recordActivity and onDisconnected. Static helpers
 * post CM_REQUEST and CM_SUBMIT actions on the EventBus. dispatchAction and handleDataMessage turn
 * server entities into local work and return an optional Event, while refresh and shutdown start
 * and tear down the session.
 */
package za.co.selvevo.connect.session;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import fnb.cache.ContactCache;
import fnb.cache.ContactGroup;
import fnb.cache.EncryptedFileStore;
import fnb.cache.ImageLoader;
import fnb.cache.SoundManager;
import fnb.cache.StorageType;
import fnb.cache.UiStateCache;
import fnb.hce.VisaHceManager;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.DialerActivity;
import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.itt.gui.util.PhoneServiceUtil;
import za.co.selvevo.connect.itt.loc.FenceManager;
import za.co.selvevo.connect.itt.loc.GeofenceManager;
import za.co.selvevo.connect.itt.loc.LocationFacade;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.net.util.media.MediaManager;
import za.co.selvevo.connect.itt.net.util.media.BitmapUtils;
import za.co.selvevo.connect.itt.push.GcmRegistrationHelper;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.TraceLog;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;
import za.co.selvevo.connect.itt.wear.WatchSession;

public class FNBApp extends Application {

   private static final String TAG = FNBApp.class.getSimpleName();

   public boolean foreground;
   public boolean online;
   public String label;
   /**
    * Holds the session TimerTask currently scheduled on timer; refresh swaps a new task in with
    * getAndSet and cancels the one it got back, so a refresh does not leave the replaced task
    * ticking.
    */
   AtomicReference<TimerTask> pendingTask = new AtomicReference<>();

   /**
    * Session clock: recordTouch and recordActivity write its lastActivityMillis, refresh resets
    * both of its timestamps, and onDisconnected, shutdown and onTerminate call its cancelTask.
    */
   public SessionTimer ticker = new SessionTimer(this);
   /**
    * Single background Timer on which refresh schedules the session TickTask, with a 5000 ms delay
    * and period.
    */
   private Timer timer = new Timer();

   /**
    * Integer.MAX_VALUE means no reading yet; PHONE_QUALITY events overwrite it and PHONE_STOPPED
    * puts it back.
    */
   public int latency = Integer.MAX_VALUE;

   /**
    * Set by the "connect" branch of dispatchAction, which also copies it to mediaUploader, and
    * cleared on PHONE_STOPPED and in shutdown.
    */
   public ConnectNumber connectNumber = null;
   public Location location = null;
   /**
    * Filled in by the constructor from isArm64Device.
    */
   public boolean arm64 = false;

   public double pendingDistance = 0;
   public boolean ready = false;

   /**
    * Registered in onCreate under thirteen filters; it calls back into refresh and the
    * package-private record methods of this instance.
    */
   private EventListener eventHandler = new AppEventHandler(this);

   /**
    * These are built during field initialisation, before Android attaches the base context, so
    * this instance is not yet usable as a Context at that point; hceManager gets its context later
    * in onCreate.
    */
   public final ContactCache dataStore = new ContactCache(this);
   public final UiStateCache cache = new UiStateCache(this);
   public final ImageLoader serviceManager = new ImageLoader(this);
   public final SoundManager gcmManager = new SoundManager(this);
   public final MediaManager mediaUploader = new MediaManager(this);
   public final LocationFacade fenceManager = new LocationFacade(this);
   public final WatchSession wearSync = new WatchSession(this);
   public final VisaHceManager hceManager = new VisaHceManager();


   public FNBApp() {
      // Runs before onCreate; isArm64Device only reads Build fields, so it needs no Context.
      this.arm64 = isArm64Device();
   }

   /**
    * Posts an unsigned CM_REQUEST with formId under "request", the parent under "parent" and
    * requestId under "tag"; the argument order differs from the keys, so requestId is not the
    * request name.
    */
   public static void sendRequest(String requestId, String formId, Parent uicId) {
      EventBus.getInstance().post(new Action(ActionType.CM_REQUEST)
         .withString("request", formId)
         .putBoolean("signed", false)
         .putParcelable("parent", uicId)
         .putString("tag", requestId));
   }


   /**
    * Same action as sendRequest, with moreData attached under "moredata".
    */
   public static void sendRequestWithMoreData(String requestId, String formId, Parent uicId, MoreData moreData) {
      EventBus.getInstance().post(new Action(ActionType.CM_REQUEST)
         .withString("request", formId)
         .putBoolean("signed", false)
         .putParcelable("parent", uicId)
         .putParcelable("moredata", moreData)
         .putString("tag", requestId));
   }

   public static void sendRequestWithForms(String requestId, String formId, Parent uicId, Form... forms) {
      // The varargs are copied into a fresh array of the same length before posting; only the
      // array is new, and the Form objects are shared. A null forms array throws at forms.length,
      // and a call with no forms posts an empty array.
      Form[] myForms = new Form[forms.length];
      for (int i = 0; i < forms.length; i++) {
         myForms[i] = forms[i];
      }
      EventBus.getInstance().post(new Action(ActionType.CM_REQUEST)
         .withString("request", formId)
         .putBoolean("signed", false)
         .putParcelable("parent", uicId)
         .putString("tag", requestId)
         .putParcelableArray("form", myForms));
   }

   /**
    * Unsigned request carrying only the key besides the request name, with no "parent" or "tag".
    */
   public static void sendKeyRequest(String communicationId, Key key) {
      EventBus.getInstance().post(new Action(ActionType.CM_REQUEST)
         .withString("request", communicationId)
         .putBoolean("signed", false).putParcelable("key", key));
   }

   /**
    * Signed variant: "signed" is true and the parent is attached, but no "tag" is set.
    */
   public static void sendSignedKeyRequest(String communicationId, Key key, Parent uicId) {
      EventBus.getInstance().post(new Action(ActionType.CM_REQUEST)
         .putBoolean("signed", true)
         .putString("request", communicationId)
         .putParcelable("key", key)
         .putParcelable("parent", uicId));
   }

   public static void submitKeyForms(String communicationId, Key key, Parent uicId, Form... forms) {
      // Posts CM_SUBMIT rather than CM_REQUEST, with the id under "type" and "signed" set to true;
      // the forms array is passed as given, without the copy that sendRequestWithForms makes.
      EventBus.getInstance().post(new Action(ActionType.CM_SUBMIT)
         .withString("type", communicationId)
         .putBoolean("signed", true)
         .putParcelable("key", key).putParcelable("parent", uicId).putParcelableArray("form", forms));
   }

   private static void setBluetooth(boolean enable) {
      // Does nothing on a device with no Bluetooth adapter, and only calls enable or disable when
      // the current state differs; both calls start an asynchronous change and return before it
      // completes.
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter != null) {
         if (enable) {
            if (!bluetoothAdapter.isEnabled()) {
               bluetoothAdapter.enable();
            }
         }
         else {
            if (bluetoothAdapter.isEnabled()) {
               bluetoothAdapter.disable();
            }
         }
      }
   }

   /**
    * Passes the foreground flag and the class string from NM_BACKGROUND or NM_FOREGROUND to the
    * ticker, synchronized on this instance like the other record methods.
    */
   synchronized void recordActivityChange(boolean foreground, String clazz) {
      this.ticker.setFlag(foreground, clazz);
   }

   public static void init() {
   }
   public static void killProcess() {
      // Ends this process at once; no shutdown steps run first.
      android.os.Process.killProcess(android.os.Process.myPid());
   }

   /**
    * Touches and CM_EVENT actions, through recordActivity below, push back the session's
    * last-activity time in the same way.
    */
   final synchronized void recordTouch() {
      ticker.lastActivityMillis = System.currentTimeMillis();
   }

   final synchronized void recordActivity() {
      ticker.lastActivityMillis = System.currentTimeMillis();
   }

   /**
    * Marks the app offline and stops the session task; unlike CM_OFFLINE, it leaves wearSync.ready
    * unchanged.
    */
   final synchronized void onDisconnected() {
      online = false;
      ticker.cancelTask();
   }

   private static boolean isArm64Device() {
      boolean isArm64 = false;

      // Below API 21 it returns false without checking, since Build.SUPPORTED_ABIS exists only
      // from 21. The lowercase substring test accepts names such as "arm64-v8a".
      if (android.os.Build.VERSION.SDK_INT >= 21) {
         for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null) {
               if (abi.toLowerCase().contains("arm64")) {
                  isArm64 = true;
                  break;
               }
            }
         }
      }

      return isArm64;
   }

   /**
    * Routes one server entity by its entityType string. It returns the follow-up Event from the
    * manager that handled it, or null for a null entity, an unknown type, a non-ConnectNumber
    * "connect", and the types handled here with no follow-up (life, deletepushtoken, notification,
    * startmediaupload and the Bluetooth commands).
    */
   public final Event dispatchAction(final BaseEntity entity) {
      Event action = null;

      if (entity != null) {
         if ("life".equals(entity.entityType)) {
            // "kill" ends the process immediately, "killresurrect" schedules a relaunch before
            // killing, and any other action value, including a missing one, does nothing.
            String script = entity.getProperty("action", "");
            if ("kill".equals(script)) {
               android.os.Process.killProcess(android.os.Process.myPid());
            } else if ("killresurrect".equals(script)) {
               restartApp();
            }
         }
         else if ("deletepushtoken".equals(entity.entityType)) {
            GcmRegistrationHelper.clearRegistration(this);
         }
         else if ("deletedatacache".equals(entity.entityType)) {
            EncryptedFileStore store = new EncryptedFileStore(this);
            // The encrypted on-disk DATA files are cleared before the in-memory contact cache, and
            // the event that clearAll produces is returned.
            store.clearType(StorageType.DATA);
            action = dataStore.clearAll();
         }
         else if ("deleteparent".equals(entity.entityType)) {
            // These four types, three deletes and moredata, go to ContactCache.handleEvent
            // unchanged.
            action = dataStore.handleEvent(entity);
         }
         else if ("deleteicon".equals(entity.entityType)) {
            action = dataStore.handleEvent(entity);
         }
         else if ("deletechildren".equals(entity.entityType)) {
            action = dataStore.handleEvent(entity);
         }
         else if ("moredata".equals(entity.entityType)) {
            action = dataStore.handleEvent(entity);
         }
         else if ("notification".equals(entity.entityType)) {
            // The variable names are crossed with the property names, and so are the builder calls
            // below: the "title" property becomes the notification title, and the "text" property
            // becomes the body and the expanded text.
            final String title = entity.getProperty("text", "");
            final String text = entity.getProperty("title", "");
            final String uicId = entity.getProperty("uiid", "");
            // The request code comes from the uiid, so notifications for different items keep
            // their own PendingIntent. Extras are not part of its identity, so a newer notification
            // with the same uiid replaces the older one's extras.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, uicId.hashCode(), new Intent(this, ZoneWelcomeActivity
               .class)
               .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
               .putExtra("type", "notification")
               .putExtra("uiid", uicId)
               .putExtra("parent", ""), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder =
               new NotificationCompat.Builder(this)
                  .setContentTitle(text).setContentText(title).setSmallIcon(R.drawable.offline).setStyle(new
                  NotificationCompat.BigTextStyle().bigText(title));
            // Set pending intent
            notificationBuilder.setContentIntent(contentIntent);

            NotificationManagerCompat notificationManager =
               NotificationManagerCompat.from(this);

            Notification notificationCompat = notificationBuilder.build();

            // Pick an id that probably won't have a conflict with anyone
            // else.
            int id = (int) (System.nanoTime() & 0xFFFFFFF);
            // The id keeps the low 28 bits of System.nanoTime(), so it is a non-negative int no
            // larger than 268435455 (0xFFFFFFF); each notification posted here normally gets a
            // different id and adds to the list instead of replacing an earlier one.
            notificationManager.notify(id, notificationCompat);
         }
         else if ("startmediaupload".equals(entity.entityType)) {
            final MediaManager uploader = mediaUploader;
            final String ip = entity.getProperty("ip", "");
            final String key = entity.getProperty("key", "");
            final String parent = entity.getProperty("parent", "");
            final String errorUicId = entity.getProperty("erroruiid", "");
            // A missing or non-numeric "port" makes parseInt throw NumberFormatException, which
            // leaves dispatchAction before the file is looked up or any upload starts.
            final int port = Integer.parseInt(entity.getProperty("port", ""));
            final String errorRequest = entity.getProperty("errorrequest", "");
            final String completedUicId = entity.getProperty("completeduiid", "");
            final String completedRequest = entity.getProperty("completedrequest", "");
            // "remotekey" defaults to null rather than to an empty string, so startStreamTask can
            // receive null for it.
            final String remoteKey = entity.getProperty("remotekey", null);
            final File file = uploader.getCache(uploader.context).getCacheFile(key);
            // Anything that is not recognised as an image is sent as video
            String mediaType = "image";
            if (!BitmapUtils.hasContent(uploader.context, file.getAbsolutePath())) {
               mediaType = "video";
            }
            // An absent or zero-length cache file skips the upload without notice, and the branch
            // returns null either way.
            if (file.exists() && file.length() != 0L) {
               uploader.startStreamTask(uploader.context, file, null, key, ip, port, parent, parent, completedUicId,
                  completedRequest, errorUicId, errorRequest, mediaType, remoteKey);
            }
         }
         else if ("deletegeofences".equals(entity.entityType)) {
            // Six geofence and beacon entity types all go to LocationFacade.dispatchCommand, whose
            // result is returned.
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("deletebeaconfences".equals(entity.entityType)) {
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("deletebeaconranges".equals(entity.entityType)) {
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("geofence".equals(entity.entityType)) {
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("startbluetooth".equals(entity.entityType)) {
            // The Bluetooth commands produce no follow-up event.
            setBluetooth(true);
         }
         else if ("stopbluetooth".equals(entity.entityType)) {
            setBluetooth(false);
         }
         else if ("beaconfence".equals(entity.entityType)) {
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("beaconrange".equals(entity.entityType)) {
            action = fenceManager.dispatchCommand(entity);
         }
         else if ("hceallow".equals(entity.entityType)) {
            // All twelve hce entity types are handed to VisaHceManager.handleCommand, whose result
            // is returned.
            action = hceManager.handleCommand(entity);
         }
         else if ("hceregister".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcetoken".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcestartreplenish".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcestartreplenishall".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcereplenish".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcereplenishack".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcemaintenance".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcesecurity".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcerestoredefault".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcepurge".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("hcepurgetokens".equals(entity.entityType)) {
            action = hceManager.handleCommand(entity);
         }
         else if ("connect".equals(entity.entityType)) {
            // A "connect" entity that is not a ConnectNumber is ignored and yields null. Otherwise
            // the phone service is started first, then the number is stored on this app and on
            // mediaUploader, and the UI cache applies it last.
            if (entity instanceof ConnectNumber) {
               PhoneServiceUtil.startPhoneService(this, (ConnectNumber) entity);
               this.connectNumber = (ConnectNumber) entity;
               mediaUploader.connectNumber = connectNumber;
               action = cache.applyConnectElement(entity);
            }
         }
         else if ("deleteconnect".equals(entity.entityType)) {
            // PHONE_RESET is posted before the UI cache drops the connect element. This branch
            // leaves connectNumber set; the PHONE_STOPPED handler and shutdown are where it is
            // cleared.
            EventBus.getInstance().post(new Event(EventType.PHONE_RESET));
            action = cache.applyConnectElement(entity);
         }
         else if ("jailbreak".equals(entity.entityType)) {
            // Returns a JAIL_BREAK_CHECK event carrying the entity; once posted, AppEventHandler
            // runs the detector on it and posts CM_JAILBREAK with the result. The cast throws
            // ClassCastException if the entity is not Parcelable.
            action = new Event(EventType.JAIL_BREAK_CHECK);
            action.putParcelable("jailbreak_info", (Parcelable) entity);
         }
      }

      return action;
   }

   /**
    * Merges one data message into the ContactCache: groups are keyed by message type, and inside a
    * group the entry lists are keyed by parent id. It returns a DM_UPDATED event naming that type
    * and parent when the list changed, and null for a null message or when the merge changed
    * nothing.
    */
   public final Event handleDataMessage(DataEntity dataEntity) {
      Event action = null;
      final ContactCache store = this.dataStore;
      boolean listChanged = false;
      if (dataEntity != null) {
         // Store the most recently received message
         if (dataEntity.persistance != null && "STORAGE".equals(dataEntity.persistance)) {
            // Only messages whose persistance is exactly "STORAGE" are written, encrypted, to DATA
            // storage under their id, and this happens before and apart from the in-memory merge.
            store.store.writeEncrypted(StorageType.DATA, dataEntity.id, ViewUtils.toXmlString(dataEntity.tag));
         }

         String key = dataEntity.type;
         String p = dataEntity.parent;

         // Get group
         ContactGroup g = store.groups.get(key);

         if (g == null) {
            // A new group takes its parent from the first message of that type; later messages
            // with other parents share the group and get their own list under entriesByParent.
            g = new ContactGroup(dataEntity.type, dataEntity.parent);
            store.groups.put(key, g);
         }

         if (dataEntity != null) {
            g.live = true;

            final String parentUicId = dataEntity.parent;
            // Every message, changed or not, marks the group live and stamps its parent with the
            // current time.
            g.timestamps.put(parentUicId, System.currentTimeMillis());

            // Load item list
            List<DataEntity> item = g.entriesByParent.get(parentUicId);

            if (item == null) {
               // A copy-on-write list lets other threads iterate the entries while this method
               // adds to them, without ConcurrentModificationException.
               item = new CopyOnWriteArrayList<DataEntity>();
               g.entriesByParent.put(parentUicId, item);
            }

            // Success or not, remove the request flag
            g.loadingFlags.remove(parentUicId);

            // formcontrol entries are matched on their "key" field: the first existing entry with
            // an equal key absorbs the message through merge, and only an unmatched message is
            // appended. For example, a second formcontrol with key "pin" under the same parent
            // merges into the first instead of adding a duplicate.
            if ("formcontrol".equals(dataEntity.type)) {
               // Ensure there are no duplicates!
               boolean found = false;

               for (int i = 0; i < item.size(); i++) {
                  DataEntity existing = item.get(i);
                  if (dataEntity.getFieldOrDefault("key", "").equals(existing.getField("key"))) {
                     listChanged |= existing.merge(dataEntity);
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  // CopyOnWriteArrayList.add always returns true, so an append always counts as a
                  // change.
                  listChanged |= item.add(dataEntity);
               }
            }
            else {
               // Lets assume these are supposed to be replaced
               final int index = item.indexOf(dataEntity);
               // Other types are matched with indexOf, so DataEntity.equals decides which existing
               // entry the message merges into; merge's boolean result says whether anything
               // changed.
               if (index != -1) {
                  listChanged |= item.get(index).merge(dataEntity);
               }
               else {
                  listChanged |= item.add(dataEntity);
               }
            }
         }

         if (listChanged) {
            // The event names just this one type and parent, each as a one-element array.
            action = new Event(EventType.DM_UPDATED)
               .withStrings("keys", new String[] { key })
               .withStrings("parents", new String[] { p });
         }
      }

      return action;
   }

   /**
    * Rebuilds the in-memory state and restarts the session tick. Groups are cleared before
    * contacts are reloaded, and the template and drawable caches get fresh empty maps. Any failure
    * in that reload is swallowed, so the tick is restarted even when loading stops part way.
    */
   public final void refresh() {
      try {
         dataStore.groups.clear();
         dataStore.loadContacts();

         ConcurrentHashMap<String, Template> templates = new ConcurrentHashMap<>();
         ConcurrentHashMap<String, Drawable> icons = new ConcurrentHashMap<>();
         cache.settings = cache.loadSettings();
         cache.templateCache.set(templates);
         cache.drawableCache.set(icons);

         serviceManager.deleteStaleFiles();
         gcmManager.init(this);

         // wearSync gets this app as its context, and its listener is registered for
         // IMAGES_UPDATED again on each refresh.
         wearSync.context = this;
         ViewUtils.registerEventListener(this,
            wearSync.listener,
            new Event.Filter(EventType.IMAGES_UPDATED));
      } catch (final Throwable ignoredError) {
      }

      // Replace any running session task with a new one ticking every 5 seconds
      final SessionTimer sessionTimer = ticker;
      final TickTask task = new TickTask(sessionTimer);
      // getAndSet installs the new task and hands back the old one in one atomic step, so
      // concurrent refresh calls each cancel exactly the task they replaced.
      final TimerTask previousTask = sessionTimer.app.pendingTask.getAndSet(task);
      if (previousTask != null) {
         previousTask.cancel();
      }
      // Both timestamps are reset before scheduling, so the first tick, 5 seconds later, measures
      // from this refresh and not from older values.
      sessionTimer.lastActivityMillis = System.currentTimeMillis();
      sessionTimer.lastTickMillis = System.currentTimeMillis();
      // Each refresh schedules a newly created task, since java.util.Timer rejects a task that was
      // scheduled before.
      sessionTimer.app.timer.schedule(task, 5000L, 5000L);
   }

   /**
    * Tears down the session: flags and notifications first, then the phone and CM services, then
    * the caches, fences, session tick and HCE flag. The eventHandler registered in onCreate stays
    * registered, so later events still update this app's fields.
    */
   public final void shutdown() {
      online = false;
      foreground = false;
      NotificationManager notificationManager =
         (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
      connectNumber = null;
      PhoneServiceUtil.stopPhoneService(this);
      stopService(new Intent(this, CM.class));
      stopService(new Intent(this, PhoneService.class));
      cache.clear();
      dataStore.reset();
      serviceManager.resetRequests();
      mediaUploader.clearAll();

      final GeofenceManager geofenceManager = fenceManager.geofenceManager;
      geofenceManager.disconnect();
      // An error while unregistering the geofence receiver is ignored, so the rest of the teardown
      // still runs.
      try {
         ViewUtils.unregisterEventListener(geofenceManager.receiver);
      } catch (final Throwable ignoredError) {
      }
      geofenceManager.started = false;
      FenceManager.reset();
      fenceManager.beaconRangeManager.stopRanging();

      ticker.cancelTask();
      ViewUtils.unregisterEventListener(wearSync.listener);

      hceManager.hceAllowed = false;
      ImageLoader.clearAll();
   }

   /**
    * An existing registration id is posted at once as CM_GCM_REGISTERED; otherwise registration
    * runs in the background and this method posts nothing.
    */
   public final void registerPush() {
      GcmRegistrationHelper.init();

      if (GcmRegistrationHelper.isRegistered(this)) {
         EventBus.getInstance().post(
            new Action(ActionType.CM_GCM_REGISTERED).withString("registrationId",
               GcmRegistrationHelper.getRegistrationId(this)));
      }
      else {
         GcmRegistrationHelper.registerInBackground(this);
      }
   }

   /**
    * Schedules the activity named by the zone_welcome_class string to launch 1 ms from now, then
    * kills the process so the alarm brings the app back up. A failure before killProcess, such as
    * an unknown class name, is swallowed, and the process keeps running.
    */
   public final void restartApp() {
      try {
         Intent dialIntent = new Intent(this, Class.forName(getString(R.string.zone_welcome_class)));
         PendingIntent pendingDial =
            PendingIntent.getActivity(this, 357, dialIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
         alarmMgr.cancel(pendingDial);
         // Set the alarm to go off right away.
         long t = System.currentTimeMillis() + 1;
         // From API 19, set() may be deferred, so setExact is used there to keep the 1 ms delay.
         if (Build.VERSION.SDK_INT >= 19) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, t, pendingDial);
         }
         else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, t, pendingDial);
         }
         // Kill this app.
         android.os.Process.killProcess(android.os.Process.myPid());
      } catch (final Throwable ignoredError) {
      }
   }

   @Override
   public void onCreate() {
      TraceLog.start();
      super.onCreate();

      // Required for HCE
      hceManager.context = getApplicationContext();

      // AppEventHandler's cases map one-to-one onto these thirteen filters; a case added there
      // needs its filter added here too.
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.CM_ONLINE));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.CM_OFFLINE));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.CM_CONNECTING));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.CM_DISCONNECTED));
      ViewUtils.registerEventListener(this, eventHandler, new Action.Filter(ActionType.CM_EVENT));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.NM_START));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.NM_TOUCHED));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.NM_BACKGROUND));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.NM_FOREGROUND));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.PHONE_QUALITY));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.PHONE_STOPPED));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.LOCATION_UPDATED));
      ViewUtils.registerEventListener(this, eventHandler, new Event.Filter(EventType.JAIL_BREAK_CHECK));

      // Hide the call launching activity
      final ComponentName kcn = new ComponentName(this, DialerActivity.class);
      try {
         // The flag value 1 is PackageManager.DONT_KILL_APP, so disabling DialerActivity does not
         // stop this process; any failure is ignored.
         getPackageManager().setComponentEnabledSetting(kcn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
      } catch (final Throwable ignoredError) {
      }

      // Mark offline by default
      online = false;
      foreground = false;
      ready = false;
   }

   /**
    * Called when the application is terminating and the emulator is shutting down. This function is not used in
    * production application.
    */
   @Override
   public void onTerminate() {
      // Cancels the session task before the framework's own termination handling runs.
      ticker.cancelTask();
      super.onTerminate();
   }

}
