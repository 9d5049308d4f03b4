/*
 * Resolves icon names to bitmaps through a memory cache, whose misses are filled from encoded
 * bytes found by create(). create() tries a bundled drawable first, then a file under
 * files/images, and otherwise makes a one-time server request. The requested and failed sets
 * suppress repeat requests until resetRequests() clears them. deleteStaleFiles() is where the
 * density suffix handed to every cache lookup is read, so lookups before it pass null. Static
 * helpers clear a per-context bitmap map.
 */
package fnb.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ImageLoader {

	public final FNBApp app;

    public final ImageMemoryCache memoryCache;

    /**
     * create() never requests the names in this set from the server; resetRequests() empties it.
     */
    public final Set<String> failedIcons = new CopyOnWriteArraySet<String>();

    /**
     * Icons already asked for, so each name is requested at most once until resetRequests().
     */
    public final Set<String> requestedIcons = new CopyOnWriteArraySet<String>();

	final static BitmapFactory.Options DECODE_OPTIONS = new ImageOptions();

	private final Map<String, Integer> resourceIdCache = new HashMap<String, Integer>();
	private static final String TAG2 = ImageLoader.class.getSimpleName();

	private String dpiSuffix;
	/**
	 * Matches only when the suffix ends the name: "logo.xhdpi" gives "logo", but "logo.hdpi.png"
	 * is returned unchanged.
	 */
	private static final Pattern DPI_SUFFIX_PATTERN = Pattern.compile("(.*)(?:\\.hdpi|\\.mdpi|\\.xhdpi|\\.xxhdpi|\\.xxxhdpi)");

	public ImageLoader(final FNBApp app) {
		if(app == null)
			throw new IllegalArgumentException("Invalid application");
		this.app = app;
        this.memoryCache = new ImageMemoryCache(this);
	}

	/**
	 * Goes straight to the memory cache; ctx may be null, which is what the downloader thread
	 * passes.
	 */
	public final Bitmap loadBitmap(final String iconName, final Context ctx) {
		Bitmap image = this.memoryCache.get(iconName, ctx, dpiSuffix);
		return image;
	}

    /**
     * clearAll() drops every entry without recycling, while getCacheSize() removes one context's
     * entries and recycles them.
     */
    private static Map<Context, Map<String, Bitmap>> bitmapCache = new ConcurrentHashMap<Context, Map<String, Bitmap>>();

    /** This sweeps all cached data */
    public static void clearAll()
    {
        bitmapCache.clear();
    }

	/** Sweep and clear all data for the given context. If context is not in cache it is ignored. */
	public static void getCacheSize(final Context ctx)
	{
		if(ctx != null) {
			Map<String, Bitmap> ctxCache = bitmapCache.remove(ctx);
			if(ctxCache != null) {
				List<Bitmap> bitmaps = new ArrayList<Bitmap>(ctxCache.values());
				ctxCache.clear();
				for(Bitmap bitmap : bitmaps)
					bitmap.recycle();
				bitmaps.clear();
			}
		}
	}

    /** Strips a trailing density suffix such as ".hdpi" from the icon name. */
    public static String remove(String iconName)
	{
		iconName = ViewUtils.nullToEmpty(iconName);
		final Matcher m = DPI_SUFFIX_PATTERN.matcher(iconName);
		return m.matches() ? m.group(1) : iconName;
	}

    /**
     * Returns encoded icon bytes or null. It tries the bundled drawable for the lower-cased name
     * first, then the file of that name in files/images, and a read failure at either step falls
     * through to the next one.
     */
    public final byte[] create(final String iconName, final String encodingSuffix) {
        byte[] ba = null;
		if(!ViewUtils.isBlankOrNull(iconName)) {
            final String resourceName = iconName.toLowerCase(Locale.UK);
			Integer resourceId = findResourceId(resourceName);
			if(resourceId != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] bytes = new byte[2048];
					InputStream is = this.app.getResources().openRawResource(resourceId);
					try {
						int read = 0;
						while((read = is.read(bytes)) != -1)
							baos.write(bytes, 0, read);
					} finally {
						is.close();
					}
					return baos.toByteArray();
				} catch(Throwable t) {
				}
			}
			try {
				File cacheDir = this.app.getFilesDir();
				cacheDir = new File(cacheDir, "images");
				File f = new File(cacheDir, resourceName);
                String imageCache = f.getPath();
                f = new File(imageCache);
                if(f.exists()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[2048];
                    InputStream is = new FileInputStream(f);
                    try {
                        int read = 0;
                        while((read = is.read(bytes)) != -1)
                            baos.write(bytes, 0, read);
                    } finally {
                        is.close();
                    }
                    //1 month
					long now = System.currentTimeMillis();
					long lastUpdated = f.lastModified();
					// Example: a file modified 31 days ago is 2,678,400,000 ms old, over the
					// 2,592,000,000 ms (30-day) limit. A refresh is requested once, and the old
					// bytes are still returned.
					if((now - lastUpdated) > 2592000000L) {
						if(!this.requestedIcons.contains(iconName)) {
							// Requests use the name as given plus the suffix, e.g. "Logo" with
							// "hdpi" sends "Logo.hdpi", while lookups use the lower-cased name.
							FNBApp.sendKeyRequest("fester.icons.get", new Key(iconName + "." + encodingSuffix));
                            this.requestedIcons.add(iconName);
						}
					}
                    return baos.toByteArray();
                }
			} catch(Throwable t) {
			}

			if(!this.failedIcons.contains(iconName)) {
				if(!this.requestedIcons.contains(iconName)) {
	                FNBApp.sendKeyRequest("fester.icons.get", new Key(iconName + "." + encodingSuffix));
	                this.requestedIcons.add(iconName);
				}
			}
		}
		return ba;
	}

    /**
     * On a miss in the application-context cache, falls back to loadBitmap() with a null context
     * and stores any result under the application context.
     */
    public final Bitmap getBitmap(final String key) {
        Bitmap bmp = this.memoryCache.get(key, this.app, dpiSuffix);
        if(bmp == null) {
            bmp = loadBitmap(key, null);
            if (bmp != null)
                this.memoryCache.put(key, bmp, this.app);
        }
        return bmp;
    }

    /** The bitmap for a view in ctx; bitmaps are cached for the whole app. */
    public final Bitmap getBitmap(final String key, final Context ctx) {
        return getBitmap(key);
    }

	/**
	 * Also reads the density suffix from string resources. Files in files/images unmodified for
	 * over 90 days (7,776,000,000 ms) are deleted; a missing directory lists as null and is
	 * skipped.
	 */
	public final void deleteStaleFiles() {
		this.dpiSuffix = this.app.getString(R.string.dpi);
		try {
			long now = System.currentTimeMillis();
			File cacheDir = this.app.getFilesDir();
			cacheDir = new File(cacheDir, "images");
			File listImgs[] = cacheDir.listFiles();
			if(listImgs != null) {
                for (File iconFile : listImgs) {
                    long lastUpdated = iconFile.lastModified();
                    //3 months
                    if ((now - lastUpdated) > 7776000000L) {
                        iconFile.delete();
                    }
                }
            }
		} catch(Throwable t) {
		}
	}

	/**
	 * After this, icons that were requested or marked failed can be requested again on their next
	 * miss.
	 */
	public final void resetRequests() {
        this.requestedIcons.clear();
        this.failedIcons.clear();
	}

	public final byte[] getIconBytes(String name) {
		return create(name, dpiSuffix);
	}

	public static boolean fileExists(final File loc) {
		return loc.exists();
	}

    /**
     * Dots become underscores, so "icon.small" looks up drawable icon_small. getIdentifier returns
     * 0 for no match, which becomes null and is not cached, so a missing name is looked up again
     * on every call.
     */
    public final Integer findResourceId(final String iconName) {
        Integer id = null;
        if(this.resourceIdCache.containsKey(iconName))
            id = this.resourceIdCache.get(iconName);
        else
        {
            final Resources resources = this.app.getResources();
            final String packageName = this.app.getPackageName();
            id = resources.getIdentifier((iconName == null ? "" : iconName.replaceAll("\\.", "_")), "drawable", packageName);
            if(id != 0)
                this.resourceIdCache.put(iconName, id);
            else
                id = null;
        }
        return id;
    }

	public final Set<IconDownloader> downloaders = new CopyOnWriteArraySet<IconDownloader>();
}
