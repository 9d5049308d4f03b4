/*
 * Caches the listitem view, icon and left text of one inflated IconItem row. A recycled row can
 * then be refilled from its tag without new lookups.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class IconItemHolder {
	final View listItemView;
	final ImageView iconView;
	final TextView leftText;

	private IconItemHolder(final View listItemView, final ImageView iconView, final TextView leftText) {
		this.listItemView = listItemView;
		this.iconView = iconView;
		this.leftText = leftText;
	}

	/**
	 * The byte argument is ignored; IconItem passes 0, and this overload forwards to the private
	 * constructor.
	 */
	IconItemHolder(final View listItemView, final ImageView iconView, final TextView leftText, final byte unused) {
		this(listItemView, iconView, leftText);
	}
}
