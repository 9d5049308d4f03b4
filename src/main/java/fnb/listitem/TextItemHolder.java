/*
 * Caches the listitem view and left text of an inflated TextItem row for reuse through the row's
 * tag.
 */
package fnb.listitem;

import android.view.View;
import android.widget.TextView;

final class TextItemHolder {
	final View listItemView;
	final TextView leftText;

	private TextItemHolder(final View listItemView, final TextView leftText) {
		this.listItemView = listItemView;
		this.leftText = leftText;
	}

	/**
	 * Drops the byte, which TextItem passes as 0, and calls the private constructor.
	 */
	TextItemHolder(final View listItemView, final TextView leftText, final byte unused) {
		this(listItemView, leftText);
	}
}
