package fnb.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.SessionTimer;
import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.NewsItem;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.Setting;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.util.ListState;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class UiStateCache {
    // Setting name constants
    public static final String[] voipSignalLevels = {"voip.signal.level.1", "voip.signal.level.2", "voip.signal.level.3", "voip.signal.level.4", "voip.signal.level.5"};
    public static final String[] gpsAccuracyLevels = {"gps.accuracy.level.1", "gps.accuracy.level.2", "gps.accuracy.level.3", "gps.accuracy.level.4", "gps.accuracy.level.5"};
    private static final String logTag = UiStateCache.class.getSimpleName();
    private final FNBApp app;
    public AtomicReference<Map<String, Template>> templateCache;
    public AtomicReference<Map<String, Drawable>> drawableCache;
    public List<GenericElement> elements;
    public EncryptedFileStore fileStore;
    public Map<String, Setting> settings;
    public String selectedTabId;
    public Point tabOffset; // Should this be here in the cache?
    public boolean dirty;
    public String activeTemplateId;
    public HashMap<Long, Template> templatesByTime;
    private List<NewsItem> commsElements;
    private List<ConnectNumber> connectNumbers;
    private Map<String, ListState> viewStates;

    public UiStateCache(FNBApp app) {
        this.templateCache = new AtomicReference<>(new ConcurrentHashMap<String, Template>());
        this.drawableCache = new AtomicReference<>(new ConcurrentHashMap<String, Drawable>());
        this.elements = new ArrayList<>();
        this.commsElements = new ArrayList<>();
        this.connectNumbers = new ArrayList<>();
        this.settings = new HashMap<>();
        this.selectedTabId = "";
        this.tabOffset = new Point(0, 0);
        this.viewStates = new HashMap<>();
        this.dirty = false;
        this.activeTemplateId = "";
        this.templatesByTime = new HashMap<>();

        if (app == null) {
            throw new IllegalArgumentException("Invalid application");
        }

        this.app = app;
        this.fileStore = new EncryptedFileStore(app);
    }

    /**
     * Submits a request via the Fester API.
     *
     * @param requestId the id of the request being handled
     * @param id        the id of the parent resource, may be {@code null}
     * @param action    the Fester API action
     * @param forms     Field / Value paired forms
     * @return always {@code null}.
     */
    public static Template submitRequest(String requestId, String id, String action,
                                         Form... forms) {
        if (id == null) {
            FNBApp.submitKeyForms(action, new Key(requestId), null, forms);
        } else {
            FNBApp.submitKeyForms(action, new Key(requestId), new Parent(id), forms);
        }
        return null;
    }

    /**
     * Sends a template request to the Fester API.
     *
     * @param requestId the id of the element being requested
     * @param id        the id of the parent resource, may be {@code null}
     * @param forms     Field / Value paired forms
     * @return always {@code null}.
     */
    public static Template requestTemplate(String requestId, String id,
                                           Form... forms) {
        return submitRequest(requestId, id,
                "fester.ui.get", forms);
    }

    /**
     * Stores a template under the current time.
     *
     * @param template the template to cache
     * @return the associated time of the cached template
     */
    public final Long putTemplateByTime(final Template template) {
        Long time = System.currentTimeMillis();
        templatesByTime.put(time, template);
        return time;
    }

    /**
     * Loads settings from the encrypted setting storage.
     *
     * @return a {@link Map} of names to settings.
     */
    public final Map<String, Setting> loadSettings() {
        Map<String, Setting> outSet = new HashMap<>();

        File[] files = this.fileStore.listFiles(StorageType.SETTING);
        for (File file : files) {

            String encrypted = this.fileStore.readDecrypted(StorageType.SETTING, file.getName());
            Setting setting = Setting.fromXml(encrypted);

            if (setting != null) {
                outSet.put(setting.name, setting);
            }
        }
        return outSet;
    }

    /**
     * Gets the module with the {@code key} passed in.
     *
     * @param key   the key to search with
     * @param popup the parent id used when the template has to be requested
     * @return a Template with matching {@code key}.
     */
    public final Template getTemplate(final String key, final String popup) {
        String id = popup;
        Template returnValue = null;

        final boolean fileExists = this.fileStore.fileExists(StorageType.TEMPLATE, key);

        if (fileExists) {
            String decrypted = this.fileStore.readDecrypted(StorageType.TEMPLATE, key);

            XmlTag node = ViewUtils.parseXml(decrypted);
            if (node != null) {
                returnValue = Template.fromXmlTag(node);
            }
        }

        // if reading cache didn't work out, try memory cache
        if (returnValue == null) {
            final Map<String, Template> templateMap = this.templateCache.get();

            if (templateMap != null) {
                returnValue = templateMap.get(key);

                if (returnValue == null) {
                    FNBApp.sendSignedKeyRequest("fester.ui.get",
                            new Key(key), new Parent(id));
                }

                // if it's found, and it's persistence is NONE
                // then remove from cache since memory cache is being read
                if (returnValue != null && "NONE".equals(returnValue.persistence)) {
                    templateMap.remove(key);
                }
            }
        }

        return returnValue;
    }

    /**
     * Returns whether a template is present with the {@code key}.
     *
     * @param key the key to search with
     * @return {@code true} if there is a template with the passed {@code key}.
     * {@code false} otherwise.
     */
    public final boolean hasTemplate(final String key) {
        boolean fileExists = this.fileStore.fileExists(StorageType.TEMPLATE, key);

        if (!fileExists) {
            // Check memory cache
            final Map<String, Template> templateMap = this.templateCache.get();

            fileExists = (templateMap != null && templateMap.get(key) != null);

        }
        return fileExists;
    }

    /**
     * Returns the value for the {@code name} passed.
     *
     * @param name the name to search with
     * @return the value for the {@code name} passed.
     */
    public final String getSettingValue(String name) {
        final Setting setting = settings.get(name);
        return setting != null ? setting.value : null;
    }

    /* The names the call screens use for getSettingValue. */
    public final String get(String name) {
        return getSettingValue(name);
    }

    public final String getString(String name) {
        return getSettingValue(name);
    }

    /**
     * Returns a {@link List} of all top-level elements.
     *
     * @return the stored tabs, or a copy of {@link #elements} when none are stored.
     */
    public final synchronized List<GenericElement> getTabs() {
        List<GenericElement> tabs = new ArrayList<GenericElement>();

        File[] files = this.fileStore.listFiles(StorageType.TAB);
        if (files.length > 0) {
            for (File file : files) {
                String xml = this.fileStore.readDecrypted(StorageType.TAB, file.getName());
                GenericElement element = GenericElement.fromXml(xml);
                tabs.add(element);
            }
        }

        if (tabs.size() <= 0) {
            tabs = new ArrayList<GenericElement>(this.elements);
        }
        return tabs;
    }

    /**
     * Handles an {@link #applyElement(BaseEntity)} swallowing any exceptions.
     *
     * @param element the element to parse
     * @return the corresponding {@link Event} for the element.
     */
    public final Event handleElement(final BaseEntity element) {
        Event returnValue = null;

        try {
            returnValue = applyElement(element);
        } catch (Throwable throwable) {
            // swallow
        }

        return returnValue;
    }

    /**
     * Returns the {@link ListState} requested for {@code componentId}.
     *
     * @param componentId the view id to get the state for
     * @return the {@link ListState} requested for {@code componentId}.
     */
    public final ListState getViewState(final String componentId) {
        ListState viewState = this.viewStates.get(componentId);

        if (viewState == null) {
            viewState = new ListState();
            this.viewStates.put(componentId, viewState);
        }

        return viewState;
    }

    /**
     * Clears the in-memory caches only.
     */
    public final void clear() {
        Map<String, Template> templateMap = this.templateCache.get();
        if (templateMap != null) {
            templateMap.clear();
        }

        Map<String, Drawable> drawableMap = this.drawableCache.get();
        if (drawableMap != null) {
            drawableMap.clear();
        }

        this.elements.clear();
        this.commsElements.clear();
        this.connectNumbers.clear();
        this.viewStates.clear();

        this.selectedTabId = "";
        this.activeTemplateId = "";
    }

    /**
     * Applies any elements to the correct caches and returns any {@link Event}s to handle.
     *
     * @param element the element to apply
     * @return any {@link Event}s to handle.
     */
    private synchronized Event applyElement(final BaseEntity element) {
        Event returnValue = null;

        if (element == null) {
            // skip any net-new null elements

        } else if ("tab".equals(element.entityType)) {
            // add tabs
            final String tabId = element.getProperty("id", null);
            final String tabPersistance = element.getProperty("persistance", null);

            if (tabPersistance != null && "STORAGE".equals(tabPersistance)) {
                String key = tabId;
                String value = null;

                final GenericElement tos = (GenericElement) element;

                XmlSerializer topserializer = Xml.newSerializer();
                ByteArrayOutputStream projectionTopOut = new ByteArrayOutputStream();
                try {
                    topserializer.setOutput(projectionTopOut, "UTF-8");
                    tos.writeXml(topserializer);
                    topserializer.endDocument();
                } catch (Exception e2) {
                }

                value = projectionTopOut.toString();
                this.fileStore.writeEncrypted(StorageType.TAB, key, value);
            }

            if (tabId != null) {
                int i = 0;
                for (; i < elements.size() && !tabId.equals(elements.get(i).getProperty("id", null)); i++)
                    ;

                if (i < elements.size()) {
                    elements.remove(i);
                    elements.add(i, (GenericElement) element);
                } else {
                    elements.add((GenericElement) element);
                }
                if ("true".equals(element.getProperty("selected", "false"))) {
                    selectedTabId = element.getProperty("id", "");
                }
            }
            returnValue = new Event(EventType.UIM_TABS);
        } else if ("comms".equals(element.entityType) || "banner".equals(element.entityType)) {
            if (commsElements.contains(element)) {
                commsElements.remove(element);
            }

            commsElements.add((NewsItem) element);

        } else if ("setting".equals(element.entityType)) {

            Setting entity = (Setting) element;

            // add settings
            final Setting setting = entity;
            if ("STORAGE".equals(setting.persistence)) {
                final String key = setting.name;

                XmlSerializer projectionToSerializer = Xml.newSerializer();
                ByteArrayOutputStream projectionOut = new ByteArrayOutputStream();
                try {
                    projectionToSerializer.setOutput(projectionOut, "UTF-8");
                    setting.writeXml(projectionToSerializer);
                    projectionToSerializer.endDocument();
                } catch (Exception e1) {
                }
                String value = projectionOut.toString();
                this.fileStore.writeEncrypted(StorageType.SETTING, key, value);
            }

            settings.put(setting.name, setting);

            if ("comms.idle.timeout".equals(setting.name)) {
                // update timeout, only for a positive whole number
                final String timeoutValue = setting.value;
                try {
                    if (timeoutValue.matches("\\d+")) {
                        long timeout = Long.parseLong(timeoutValue);
                        if (timeout > 0L) {
                            SessionTimer timer = this.app.ticker;
                            if (timeout > 0L) {
                                timer.timeoutMillis = timeout;
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // ignore invalid timeouts
                }
            }

            if ("notification.stream".equals(setting.name)) {
                // rebuild the sound pool on the requested audio stream
                final SoundManager soundManager = this.app.gcmManager;
                final String stream = setting.value;
                if ("notification".equals(stream) && soundManager.streamType != AudioManager.STREAM_NOTIFICATION) {
                    soundManager.soundPool.release();
                    soundManager.streamType = AudioManager.STREAM_NOTIFICATION;
                    soundManager.soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                    soundManager.loadCachedSounds();
                } else if ("music".equals(stream) && soundManager.streamType != AudioManager.STREAM_MUSIC) {
                    soundManager.soundPool.release();
                    soundManager.streamType = AudioManager.STREAM_MUSIC;
                    soundManager.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                    soundManager.loadCachedSounds();
                }
            }
        } else if ("playsound".equals(element.entityType)) {
            final SoundManager soundManager = this.app.gcmManager;
            final String soundName = element.getProperty("id", null);
            try {
                Integer soundId = soundManager.getSoundId(soundName);
                AudioManager audioManager = (AudioManager) soundManager.app.getSystemService(Context.AUDIO_SERVICE);
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        // play the pooled sound, else fall back to the default sound
                        if (soundId != null) {
                            soundManager.soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                            break;
                        }
                        if (soundManager.ringtone != null) {
                            soundManager.ringtone.play();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable throwable) {
                // swallow
            }
        } else if ("vibrate".equals(element.entityType)) {
            final SoundManager soundManager = this.app.gcmManager;
            try {
                AudioManager audioManager = (AudioManager) soundManager.app.getSystemService(Context.AUDIO_SERVICE);
                Vibrator vibrator = (Vibrator) soundManager.app.getSystemService(Context.VIBRATOR_SERVICE);
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_VIBRATE:
                    case AudioManager.RINGER_MODE_NORMAL:
                        vibrator.vibrate(400L);
                        break;
                    default:
                        break;
                }
            } catch (Throwable throwable) {
                // swallow
            }
        } else if ("deleteuicache".equals(element.entityType)) {
            this.clear();
            this.fileStore.clearType(StorageType.TEMPLATE);
        } else if ("deletetabs".equals(element.entityType)) {
            this.elements.clear();
            this.fileStore.clearType(StorageType.TAB);
        } else if ("deletesettings".equals(element.entityType)) {
            settings.clear();
            this.fileStore.clearType(StorageType.SETTING);
        } else {
            if ("deletekey".equals(element.entityType)) {
                SecureStore store = SecureStore.fromPreferences(app);
                Context context = this.app;
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences("ext4", Context.MODE_PRIVATE).edit();
                    editor.remove("oronobmovs-" + store.environment);
                    editor.remove("otherstuff-" + store.environment);
                    editor.commit();
                    SecureStore.cachedKey.set(null);
                } catch (Throwable throwable) {
                    // swallow
                }
            }
        }

        return returnValue;
    }

    public final Event applyConnectElement(final BaseEntity element) {
        Event event = null;

        if (element != null) {
            if ("connect".equals(element.entityType)) {
                if (connectNumbers.contains(element)) {
                    connectNumbers.remove(element);
                }
                connectNumbers.add((ConnectNumber) element);
            } else if ("deleteconnect".equals(element.entityType)) {
                connectNumbers.clear();
            }
        }

        return event;
    }

}
