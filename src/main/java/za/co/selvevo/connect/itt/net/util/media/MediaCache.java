package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;

import za.co.selvevo.connect.session.R;

/**
 * Handles media cache.
 */
public final class MediaCache {
	@SuppressWarnings("unused")
	private static final String TAG = MediaCache.class.getSimpleName();

	// Stores media. Will fallback to the device's internal flash
	File cacheDir;

	// Stores thumbnails, inside the media directory
	File thumbnailDir;

	// If we don't have a directory to store files, then disable all media
	boolean available;

	private Context context;

	MediaCache(final Context context) {
		this.context = context;
		initDirectories();
	}

	/**
	 * Create a temp file
	 * 
	 * @return a new file on external storage
	 */
	public static File tempFile() {
		return new File(Environment.getExternalStorageDirectory(), ".output" + System.currentTimeMillis());
	}

	/**
	 * Get a thumbnail for the media
	 * 
	 * @param info
	 * @return the thumbnail, or null when not available
	 */
	public final Bitmap getThumbnail(final MediaInfo info) {
		return loadThumbnail(info.key);
	}
	
	/**
	 * Get a cached file
	 * 
	 * @param key
	 * @return the file in the cache directory for this key
	 */
	public final File getCacheFile(final String key) {
		return new File(cacheDir, key);
	}

	final void initDirectories() {
		boolean success;

		final String applicationSkin = context.getString(R.string.applicationSkin);
		final String mediaCacheExternalLabel = context.getString(R.string.media_cache_external_label);

		// First create the output dir for external storage
		this.cacheDir = new File(Environment.getExternalStorageDirectory(), applicationSkin + " " + mediaCacheExternalLabel);
		if (!this.cacheDir.exists()) {
			success = this.cacheDir.mkdirs();
		} else {
			success = true;
		}

		// Attempt to create a temp output dir for internal storage
		if (!success) {
			this.cacheDir = new File(this.context.getFilesDir(), "media");
			if (!this.cacheDir.exists()) {
				success = this.cacheDir.mkdirs();
			} else {
				success = true;
			}
		}

		// Media is unavailable without a cache directory
		available = success;

		if (success) {
			this.thumbnailDir = new File(this.cacheDir, ".thumbnails");
			this.thumbnailDir.mkdirs();

			// create the .nomedia file so the gallery doesn't index these
			try {
				new File(this.thumbnailDir, ".nomedia").createNewFile();
			} catch (final IOException ignored) {
			}
		}
	}

	public final void cacheImageThumbnail(final Context context, final File file, final String key) {
		initDirectories();

		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

		if (bitmap != null) {

			final File thumbnailFile = getThumbnailFile(key);

			final int targetWidth = (int) context.getResources().getDimension(R.dimen.bitmap_size);
			final int targetHeight = (int) context.getResources().getDimension(R.dimen.bitmap_size);

			if (bitmap != null) {
				BitmapUtils.saveRoundedThumbnail(context, bitmap, thumbnailFile, targetHeight,
						targetWidth);
			}
		}
	}

	/**
	 * Moves a file into the cache directory
	 * 
	 * @param source
	 * @param key
	 */
	public final void copyIntoCache(final File source, final String key) {
		initDirectories();

		File dest;
		try {
			dest = getCacheFile(key);

			if (!dest.exists()) {
				dest.createNewFile();
			}
		} catch (final IOException e) {
			return;
		}

		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			try {
				inChannel = new FileInputStream(source).getChannel();
				outChannel = new FileOutputStream(dest).getChannel();

				long offset = 0;
				final long length = inChannel.size();

				do {
					offset += outChannel.transferFrom(inChannel, offset, length - offset);
				} while (offset < length);
			} finally {
				if (inChannel != null) {
					inChannel.close();
				}

				if (outChannel != null) {
					outChannel.close();
				}
			}

			// delete the old file once it is copied
			source.delete();
		} catch (final IOException e) {

		}
	}

	public final File getThumbnailFile(final String key) {
		return new File(thumbnailDir, key);
	}

	public final void cacheVideoThumbnail(final Context context, final File file, final String key) {
		initDirectories();

		Bitmap bitmap = null;

		if (Build.VERSION.SDK_INT >= 8) {
			try {
				Class<?> cls = Class.forName("android.media.ThumbnailUtils");
				Method method = cls.getMethod("createVideoThumbnail", new Class[] { String.class, int.class });
				Object result = method.invoke(null, file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
				if (result == null)
					bitmap = null;
				else
					bitmap = (Bitmap) result;
			} catch (Exception e) {
				bitmap = null;
			}
		}

		if (bitmap != null) {

			final File thumbnailFile = getThumbnailFile(key);

			final int targetWidth = (int) context.getResources().getDimension(R.dimen.bitmap_size);
			final int targetHeight = (int) context.getResources().getDimension(R.dimen.bitmap_size);

			if (bitmap != null) {
				BitmapUtils.saveRoundedThumbnail(context, bitmap, thumbnailFile, targetHeight,
						targetWidth);
			}
		}
	}

	/**
	 * Load a thumbnail from disk
	 * 
	 * @param key
	 */
	public final Bitmap loadThumbnail(final String key) {
		final File file = getThumbnailFile(key);
		if (file.length() > 0) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}

		return null;
	}

	/**
	 * Remove a cached file
	 * 
	 * @param key
	 */
	public final void deleteFromCache(final String key) {
		initDirectories();

		if (available) {
			// get all files in dir
			final File[] files = cacheDir.listFiles();

			if (files != null && files.length > 0) {
				// delete the matching files
				for (final File file : files) {
					if (file != null && file.isFile() && file.getName().equals(key)) {
						file.delete();
					}
				}
			}
		}
	}
}
