package za.co.selvevo.connect.itt.net.util.media;

/**
 * Delegate that a consumer should implement if they want progress updates on
 * file transfers
 */
public interface ProgressListener {

	public void onProgress(int percent);

}
