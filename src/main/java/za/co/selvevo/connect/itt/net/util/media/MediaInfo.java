package za.co.selvevo.connect.itt.net.util.media;

import android.text.TextUtils;

/**
 * A data container representing a media file that was sent/received
 */
public final class MediaInfo {
	
	private static final String TAG = MediaInfo.class.getSimpleName();
	
	String name;
	public String key;
	public String scheme;
	int length;
	private String mediaType;

	MediaInfo() {
	}

	public static MediaInfo parse(final String url) {
		MediaInfo info = null;

		// If these are not valid forms of our schema then fail
		if (!(url == null || TextUtils.isEmpty(url)) && (url.startsWith("image://") || url.startsWith("video://"))) {
			// format is "scheme://name,length,key[,mediaType]"
			final String[] parse = url.substring(url.indexOf("//") + 2).split(",");

			// Fewer than three fields yields null. A fourth field sets mediaType, but with five or
			// more it is ignored.
			if (parse.length >= 3) {
				info = new MediaInfo();
				info.key = parse[2];

				info.length = -1;

				try {
					info.length = Integer.parseInt(parse[1]);

				} catch (final NumberFormatException e) {
					return null;
				}

				info.name = parse[0];

				info.scheme = url.substring(0, url.indexOf("://"));

				if (parse.length == 4) {
					info.mediaType = parse[3];
				}
			}
		}

		// A length of exactly -1 is rejected here too, since -1 also marks it unset.
		if (info == null || info.scheme == null || info.key == null || info.name == null || info.length == -1) {
			info = null;
		}

		return info;
	}

	@Override
	public final String toString() {
		return "MessageMediaInfo [key=" + key + "]";
	}

}
