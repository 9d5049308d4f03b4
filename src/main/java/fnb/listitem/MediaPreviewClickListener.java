package fnb.listitem;

import android.view.View;

/**
 * <p>
 * Click listener for the incoming preview image that keeps a reference to the MessageBubble.
 * </p>
 */
final class MediaPreviewClickListener implements View.OnClickListener {
	/**
	 * Reference to the message bubble class.
	 */
	final MessageBubble bubble;

	/**
	 * Creates an instance of this class which should only be done by the message bubble.
	 * @param bubble the bubble to reference
	 */
	MediaPreviewClickListener(MessageBubble bubble) {
		this.bubble = bubble;
	}

	/**
	 * Each click is simply dispatched to the message bubble for opening the media.
	 * @param v the view which received the click. Not null.
	 */
	@Override
	public final void onClick(View v) {
		// openMedia is static and finds the media through the clicked view's MESSAGE_MEDIA_INFO
		// tag, which getView sets on the thumbnail.
		MessageBubble.openMedia(v);
	}
}
