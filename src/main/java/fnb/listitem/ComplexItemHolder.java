/*
 * Groups the views of one list row: a root view, a title text, a sub-root view and five
 * icon-and-text pairs. Each view is held in a final field that is set once at construction.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ComplexItemHolder {
	final ImageView fifthIcon;
	final View rootView;
	final ImageView leadIcon;
	final TextView fourthText;
	final View subRoot;
	final TextView fifthText;
	final TextView titleText;
	final ImageView secondIcon;
	final TextView leadText;
	final TextView secondText;
	final ImageView thirdIcon;
	final TextView thirdText;
	final ImageView fourthIcon;

	/**
	 * Assigns each argument to the field of the same name without checking it, so a null view is
	 * stored as given.
	 */
	ComplexItemHolder(final View rootView, final TextView titleText, final View subRoot, final ImageView leadIcon, final TextView leadText, final ImageView secondIcon, final TextView secondText, final ImageView thirdIcon, final TextView thirdText, final ImageView fourthIcon,
							  final TextView fourthText, final ImageView fifthIcon, final TextView fifthText) {
		this.rootView = rootView;
		this.titleText = titleText;
		this.subRoot = subRoot;
		this.leadIcon = leadIcon;
		this.leadText = leadText;
		this.secondIcon = secondIcon;
		this.secondText = secondText;
		this.thirdIcon = thirdIcon;
		this.thirdText = thirdText;
		this.fourthIcon = fourthIcon;
		this.fourthText = fourthText;
		this.fifthIcon = fifthIcon;
		this.fifthText = fifthText;
	}

	/**
	 * The trailing byte is ignored. This overload only forwards the thirteen views, in the same
	 * order, to the main constructor.
	 */
	ComplexItemHolder(final View rootView, final TextView titleText, final View subRoot, final ImageView leadIcon, final TextView leadText, final ImageView secondIcon, final TextView secondText, final ImageView thirdIcon, final TextView thirdText, final ImageView fourthIcon,
					  final TextView fourthText, final ImageView fifthIcon, final TextView fifthText, final byte unused) {
		this(rootView, titleText, subRoot, leadIcon, leadText, secondIcon, secondText, thirdIcon, thirdText, fourthIcon, fourthText, fifthIcon, fifthText);
	}
}
