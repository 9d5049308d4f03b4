package fnb.listitem;

import android.os.AsyncTask;
import android.view.View;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.util.media.MediaInfo;
import za.co.selvevo.connect.itt.net.util.media.MediaManager;
import za.co.selvevo.connect.itt.net.util.media.MediaRequest;

/**
 * <p>
 * Click listener for the cancel button of a download progress bar. It needs a reference to the
 * bubble to reach the progress bar when processing the click.
 * </p>
 */
final class CancelDownloadListener implements View.OnClickListener {
	/**
	 * Reference to the surrounding bubble.
	 */
	final MessageBubble bubble;

	/**
	 * Creates this class and needs a reference to the bubble.
	 *
	 * @param bubble the bubble to reference. Not null.
	 */
	CancelDownloadListener(MessageBubble bubble) {
		this.bubble = bubble;
	}

	/**
	 * <p>
	 * Cancels the running download of the media shown by the bubble's progress bar: the entry is
	 * removed, non-cacheable data is deleted from the cache, listeners are notified about the update
	 * and the async task is cancelled.
	 * </p>
	 *
	 * @param view not used at all.
	 */
	@Override
	public final void onClick(View view) {
		// The clicked view is ignored; context and media come from the bubble's newest progress
		// bar.
		MediaManager mediaManager = ((FNBApp) bubble.progressBar.getContext()
				.getApplicationContext()).mediaUploader;
		MediaInfo mi = (MediaInfo) bubble.progressBar.getTag(R.string.MESSAGE_MEDIA_INFO);
		String key = mi.key;
		// Cancelling needs both an entry and a running task for the key; otherwise the click does
		// nothing.
		if (mediaManager.hasEntryFor(key) && mediaManager.activeTasks.get(key) != null) {
			MediaRequest entry = mediaManager.findEntry(key);
			if (!entry.cacheable) {
				mediaManager.cache.deleteFromCache(key);
			}
			if (entry != null) {
				mediaManager.entries.remove(entry);
			}
			AsyncTask task = mediaManager.activeTasks.get(key);
			// The key leaves activeTasks before listeners are notified, and the task is cancelled
			// with interruption allowed.
			mediaManager.activeTasks.remove(key);
			MediaManager.notifyMediaUpdated(mediaManager.context, key);
			task.cancel(true);
		}
	}
}
