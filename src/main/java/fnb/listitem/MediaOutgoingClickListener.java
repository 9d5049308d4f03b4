package fnb.listitem;

import android.view.View;

/**
 * <p>
 * Click listener for the outgoing preview image that keeps a reference to the MessageBubble.
 * </p>
 */
final class MediaOutgoingClickListener implements View.OnClickListener {

	final MessageBubble bubble;

	MediaOutgoingClickListener(MessageBubble bubble) {
		this.bubble = bubble;
	}

	@Override
	public final void onClick(View v) {
		// Same as the incoming preview: the media comes from the clicked thumbnail's tag.
		MessageBubble.openMedia(v);
	}
}
