package za.co.selvevo.connect.itt.net.util.media;

/**
 * A data container representing a Media request.
 */
public final class MediaRequest {

	public boolean cacheable;
	String key;
	public ProgressListener progressListener;

	public MediaRequest(final String key, final boolean cacheable) {
		this.key = key;
		this.cacheable = cacheable;
	}

}
