/*
 * Caches the listitem view, icon and left text of one inflated IconSpinnerItem row. getView reads
 * it back from a recycled row's tag.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class IconSpinnerHolder {
	final View listItemView;
	final ImageView iconView;
	final TextView leftText;

	private IconSpinnerHolder(final View listItemView, final ImageView iconView, final TextView leftText) {
		this.listItemView = listItemView;
		this.iconView = iconView;
		this.leftText = leftText;
	}

	/**
	 * Ignores the byte, which IconSpinnerItem passes as 0, and delegates to the private
	 * constructor.
	 */
	IconSpinnerHolder(final View listItemView, final ImageView iconView, final TextView leftText, final byte unused) {
		this(listItemView, iconView, leftText);
	}
}
