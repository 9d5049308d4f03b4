/*
 * Looks up every child view of one message bubble row once, so MessageBubble.getView can store the
 * holder as the row's tag and reuse the lookups when the row is recycled. It keeps both the
 * incoming and the outgoing set of views because one layout contains both sides and getView only
 * switches their visibility.
 */
package fnb.listitem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

/**
 * <p>
 * Helper class to save the View lookups using the ViewHolder pattern.
 * </p>
 */
final class MessageViewHolder {
	public final View listItem;
	public final ViewGroup incomingContainer;
	public final TextView incomingTop;
	public final ImageView incomingStatus;
	public final TextView incomingMessage;
	public final ImageView incomingThumbnail;
	public final ImageView incomingIcon;
	public final CheckBox incomingCheck;
	public final ViewGroup outgoingContainer;
	public final TextView outgoingTop;
	public final ImageView outgoingStatus;
	public final TextView outgoingMessage;
	public final ImageView outgoingThumbnail;
	public final ImageView outgoingIcon;
	public final CheckBox outgoingCheck;

	/**
	 * Each cast assumes the layout's view types for these ids; an id absent from the inflated
	 * layout leaves its field null.
	 */
	MessageViewHolder(final View root) {
		this.listItem = root.findViewById(R.id.listitem);
		this.incomingContainer = (ViewGroup) root.findViewById(R.id.incoming);
		this.incomingTop = (TextView) root.findViewById(R.id.incoming_top);
		this.incomingStatus = (ImageView) root.findViewById(R.id.incoming_status);
		this.incomingMessage = (TextView) root.findViewById(R.id.incoming_message);
		this.incomingThumbnail = (ImageView) root.findViewById(R.id.incoming_thumbnail);
		this.incomingIcon = (ImageView) root.findViewById(R.id.incoming_icon);
		this.incomingCheck = (CheckBox) root.findViewById(R.id.incoming_check);
		this.outgoingContainer = (ViewGroup) root.findViewById(R.id.outgoing);
		this.outgoingTop = (TextView) root.findViewById(R.id.outgoing_top);
		this.outgoingStatus = (ImageView) root.findViewById(R.id.outgoing_status);
		this.outgoingMessage = (TextView) root.findViewById(R.id.outgoing_message);
		this.outgoingThumbnail = (ImageView) root.findViewById(R.id.outgoing_thumbnail);
		this.outgoingIcon = (ImageView) root.findViewById(R.id.outgoing_icon);
		this.outgoingCheck = (CheckBox) root.findViewById(R.id.outgoing_check);
	}
}
