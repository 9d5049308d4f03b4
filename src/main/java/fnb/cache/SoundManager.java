/*
 * Resolves sound names to SoundPool ids and to playable URIs. init() fills the map of bundled
 * sounds, preloads files already in files/audio and deletes old ones, so getSoundId() finds
 * bundled sounds only after it runs. getSoundId() tries loaded ids, then a bundled resource, then
 * the audio folder, and otherwise asks the server once per name. resolveSoundUri() needs no
 * instance and falls back to the default notification sound.
 */
package fnb.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class SoundManager {

    /**
     * Maps the lower-cased name to its SoundPool id, for sounds already loaded from a resource or
     * file.
     */
    private final Map<String, Integer> soundIds = new ConcurrentHashMap<String, Integer>();
    private final Set<String> missingSounds = new CopyOnWriteArraySet<String>();
    private final Set<String> requestedSounds = new CopyOnWriteArraySet<String>();
    private static final String TAG = SoundManager.class.getSimpleName();
    /**
     * Bundled entry names with underscores turned to dots, e.g. resource alert_high is stored as
     * "alert.high"; filled only by init().
     */
    private final Map<String, Integer> resourceSoundIds = new HashMap<String, Integer>();
    SoundPool soundPool;
    int streamType = AudioManager.STREAM_NOTIFICATION;
    Ringtone ringtone;
	int maxStreams = 5;
    public final FNBApp app;

	public SoundManager(FNBApp app) {
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		if(app == null)
			throw new IllegalArgumentException("Invalid application");
		this.app = app;
	}

	public static String normalize(final String soundName)
	{
		return ViewUtils.nullToEmpty(soundName);
	}

	/**
	 * Returns a SoundPool id or null. Ids are keyed by the lower-cased name, while server requests
	 * and the two request sets use the name as given.
	 */
	final Integer getSoundId(final String soundName) {
        Integer soundId = null;
		if(!ViewUtils.isBlankOrNull(soundName)) {
			final String fixedResourceName = soundName.toLowerCase(Locale.UK);
			if(this.soundIds.containsKey(fixedResourceName)) {
				soundId = this.soundIds.get(fixedResourceName);
			} else {
				Integer resourceId = this.resourceSoundIds.get(fixedResourceName);
				if (resourceId != null) {
					try {
						soundId = soundPool.load(this.app, resourceId, 1);
						if (soundId != null) {
							this.soundIds.put(fixedResourceName, soundId);
							return soundId;
						}
					} catch (Throwable t) {
					}
				}
				try {
					File cacheDir = this.app.getFilesDir();
					cacheDir = new File(cacheDir, "audio");
					File soundFile = new File(cacheDir, fixedResourceName);
					if (fileExists(soundFile)) {
						// SoundPool loads asynchronously, so the id is returned before the sound
						// may be ready to play.
						soundId = soundPool.load(soundFile.getPath(), 1);
						if (soundId != null) {
							this.soundIds.put(fixedResourceName, soundId);
						}
						//1 month
						long now = System.currentTimeMillis();
						long lastUpdated = soundFile.lastModified();
						// E.g. a file last modified 40 days ago is 3,456,000,000 ms old, over the
						// 30-day limit. It is re-requested once, and its id is still returned.
						if ((now - lastUpdated) > 2592000000L) {
							if (!this.requestedSounds.contains(soundName)) {
								FNBApp.sendKeyRequest("fester.sounds.get", new Key(soundName));
								requestedSounds.add(soundName);
							}
						}
						return soundId;
					}
				} catch (Throwable t) {
				}
				// Reached when neither the resource nor the file gave an id, or a step threw; the
				// sound is then requested unless it is marked missing or already requested.
				soundId = null;

				if (!this.missingSounds.contains(soundName)) {
					if (!this.requestedSounds.contains(soundName)) {
						FNBApp.sendKeyRequest("fester.sounds.get", new Key(soundName));
						requestedSounds.add(soundName);
					}
				}
			}
        }
        return soundId;
	}

	/**
	 * Returns an android.resource URI for a bundled sound or a file URI for a cached one. Any
	 * other non-blank name gets the default notification sound, including after an exception, and
	 * blank names give null.
	 */
	public static Uri resolveSoundUri(final Context ctx, final String soundName) {
		Uri soundUri = null;
		try {
			if(!ViewUtils.isBlankOrNull(soundName)) {	
				final Resources resources = ctx.getResources();
				final String sounds[] = resources.getStringArray(R.array.sounds);
				final String resourceName = soundName.toLowerCase(Locale.UK);
				for(String sound : sounds) {
					// The array entry is compared with the name exactly as given, but the raw
					// resource is looked up by its lower-cased form with dots as underscores.
					if(sound.equals(soundName)) {
						final String packageName = ctx.getPackageName();
						final Resources contextResources = ctx.getResources();
						final int id = contextResources.getIdentifier(resourceName.replaceAll("\\.", "_"), "raw", packageName);
						soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + '/' + resources.getResourceTypeName(id) + '/' + resources.getResourceEntryName(id));
						return soundUri;
					}
				}

				File cacheDir = ctx.getFilesDir();
				cacheDir = new File(cacheDir, "audio");
				File soundFile = new File(cacheDir, resourceName);
				if(fileExists(soundFile)) {
					soundUri = Uri.fromFile(soundFile);
					return soundUri;
				}
			}
		} catch(Throwable t) {
		}

		if(!ViewUtils.isBlankOrNull(soundName))
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		return soundUri;
	}

	private final static boolean fileExists(final File loc)
	{
		return loc != null ? loc.exists() : false;
	}

    /**
     * Loads each entry of files/audio under its lower-cased file name. A missing directory lists
     * as null, and an exception stops the remaining loads.
     */
    final void loadCachedSounds()
	{
		try {
			File cacheDir = this.app.getFilesDir();
			cacheDir = new File(cacheDir, "audio");
			File soundFiles[] = cacheDir.listFiles();
			if(soundFiles != null) {
                for (File soundFile : soundFiles) {
                    String name = soundFile.getName();
                    final String resourceName = name.toLowerCase(Locale.UK);
                    if (fileExists(soundFile)) {
                        Integer soundId = soundPool.load(soundFile.getCanonicalPath(), 1);
                        if (soundId != null) {
                            this.soundIds.put(resourceName, soundId);
                        }
                    }
                }
            }
		} catch(Throwable t) {
		}
	}

	/**
	 * Cached sounds are loaded before stale files are deleted, so a file past 90 days is still
	 * loaded in this call and then removed.
	 */
	public final void init(final Context ctx) {
			try {
				final Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this.app, RingtoneManager.TYPE_NOTIFICATION);
				if(defaultUri != null)
					this.ringtone = RingtoneManager.getRingtone(this.app, defaultUri);
			} catch(Throwable t) {
			}
		final Resources res = ctx.getResources();
		try {
			final TypedArray soundIds = res.obtainTypedArray(R.array.sounds);
			for (int ix = 0; ix < soundIds.length(); ix++) {
				// Entries that are not resource references give 0 and are skipped.
				int resId = soundIds.getResourceId(ix, 0);
				if (resId != 0) {
					final String soundName = res.getResourceEntryName(resId);
					if (soundName != null) {
						this.resourceSoundIds.put(soundName.replaceAll("_", "."), resId);
					}
				}
			}
			soundIds.recycle();
		} catch(Throwable t) {
		}
		this.loadCachedSounds();

		try {
			long now = System.currentTimeMillis();
			File cacheDir = this.app.getFilesDir();
			cacheDir = new File(cacheDir, "audio");
			File listSounds[] = cacheDir.listFiles();
			if(listSounds != null) {
                for (File soundFile : listSounds) {
                    long lastUpdated = soundFile.lastModified();
                    //3 months
                    if ((now - lastUpdated) > 7776000000L) {
                        soundFile.delete();
                    }
                }
            }
		} catch(Throwable t) {
		}
	}
}
