package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An implementation of a movement list item view holder. This holder is used for the movement list
 * item implementation in order to facilitate view reusing. Placing this holder as the tag of a list
 * view item allows the reuse of all children views. The holder contains references to the children
 * of the movement list item layout. An object of this class is stored as a tag on the main item
 * view of a {@link MovementListItem}.
 */
final class MovementListItemHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The chevron image view of the movement list item. */
    final ImageView chevron;
    /** The linear layout which represents the divider for the chevron. */
    final LinearLayout chevronDivider;
    /** The left column top text view of the movement list item view. */
    final TextView leftTop;
    /** The left column bottom text view of the movement list item view. */
    final TextView leftBottom;
    /** The top right label of the movement list item view. */
    final TextView rightTopLabel;
    /** The top right text view of the movement list item view. */
    final TextView rightTopText;
    /** The image view used for the up/down/same changed indicator. */
    final ImageView changeIcon;
    /** The bottom right label of the movement list item view. */
    final TextView rightBottomLabel;
    /** The bottom right text view of the movement list item view. */
    final TextView rightBottomText;

    /**
     * Create a view holder containing references to items views.
     *
     * @param root the root view of the list item
     * @param chevron the chevron image view when there is additional information provided.
     * @param leftTop the left column top text view of the movement list item view.
     * @param leftBottom the left column bottom text view of the movement list item view.
     * @param rightTopLabel the top right label of the movement list item view.
     * @param rightTopText the top right text view of the movement list item view.
     * @param rightBottomLabel the bottom right label of the movement list item view.
     * @param rightBottomText the bottom right text view of the movement list item view.
     * @param changeIcon the image view used for the up/down/same changed indicator.
     * @param chevronDivider the chevron linear layout which decorates the chevron.
     */
    private MovementListItemHolder(final View root, final ImageView chevron, final TextView leftTop,
                                   final TextView leftBottom, final TextView rightTopLabel,
                                   final TextView rightTopText, final TextView rightBottomLabel,
                                   final TextView rightBottomText, final ImageView changeIcon,
                                   final LinearLayout chevronDivider)
    {
        // Fields are assigned from parameters of the same name. The parameter order puts chevron
        // second and changeIcon and chevronDivider last, so callers must follow the parameters and
        // not the field order.
        this.root = root;
        this.chevron = chevron;
        this.chevronDivider = chevronDivider;

        this.leftTop = leftTop;
        this.leftBottom = leftBottom;

        this.rightTopLabel = rightTopLabel;
        this.rightTopText = rightTopText;

        // getView gives changeIcon a drawable only when the movement type is UP, DOWN or NONE in
        // any case; otherwise it keeps whatever it held.
        this.changeIcon = changeIcon;
        this.rightBottomLabel = rightBottomLabel;
        this.rightBottomText = rightBottomText;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    MovementListItemHolder(final View root, final ImageView chevron, final TextView leftTop,
                           final TextView leftBottom, final TextView rightTopLabel,
                           final TextView rightTopText, final TextView rightBottomLabel,
                           final TextView rightBottomText, final ImageView changeIcon,
                           final LinearLayout chevronDivider, final byte unused)
    {
        // Passes the arguments straight through in the same order; the byte only makes this
        // signature distinct from the private one.
        this(root, chevron, leftTop, leftBottom, rightTopLabel, rightTopText, rightBottomLabel,
                rightBottomText, changeIcon, chevronDivider);
    }
}
