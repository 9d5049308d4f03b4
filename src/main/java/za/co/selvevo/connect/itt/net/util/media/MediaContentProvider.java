/*
 * Read-only content provider that serves media-cache files named by a URI's last path segment. The
 * application's media uploader supplies the cache, and a canonical-path check keeps requests
 * inside its directory. insert, query, update, delete and getType do nothing.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

public final class MediaContentProvider extends ContentProvider {
	@SuppressWarnings("unused")
	private static final String TAG = MediaContentProvider.class.getSimpleName();

	private static final int MEDIA_URI_ID = 1;

	private UriMatcher uriMatcher;

	@Override
	public final boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The authority comes from a string resource, and "*" matches one path segment under it.
		uriMatcher.addURI(getContext().getString(R.string.content_provider_authority), "*", MEDIA_URI_ID);

		return true;
	}

	/**
	 * The mode argument is not consulted: a matching, existing, non-empty file is always opened
	 * read-only, and any other case throws FileNotFoundException.
	 */
	@Override
	public final ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		ParcelFileDescriptor parcel;

		switch (uriMatcher.match(uri)) {
		case MEDIA_URI_ID:
			final MediaCache mediaCache = ((FNBApp) getContext().getApplicationContext()).mediaUploader
					.getCache(getContext());
			final File cacheFile = mediaCache.getCacheFile(uri.getLastPathSegment());

			// Rejects segments such as ".." that would resolve outside the cache directory.
			if (!isInCacheDir(mediaCache, cacheFile)) {
				throw new FileNotFoundException("Unsupported uri: " + uri.toString());
			}

			if (cacheFile.exists() && cacheFile.length() > 0) {
				parcel = ParcelFileDescriptor.open(new File(cacheFile.getAbsolutePath()),
						ParcelFileDescriptor.MODE_READ_ONLY);
				return parcel;
			}
			break;
		default:
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}

		throw new FileNotFoundException("Unsupported uri: " + uri.toString());
	}

	/**
	 * getCacheFile(".") canonicalises to the cache directory itself. Appending the separator
	 * rejects that directory and any sibling whose name merely starts with it, such as "media2"
	 * next to "media". Failure to resolve a path counts as outside.
	 */
	private static boolean isInCacheDir(final MediaCache mediaCache, final File file) {
		try {
			final String base = mediaCache.getCacheFile(".").getCanonicalPath();
			final String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (final IOException e) {
			return false;
		}
	}

	@Override
	public final String getType(final Uri uri) {
		return null;
	}

	@Override
	public final Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return null;
	}

	@Override
	public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}
}
