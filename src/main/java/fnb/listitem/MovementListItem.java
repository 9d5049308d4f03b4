package fnb.listitem;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An implementation of a movement list item which has predefined sets of data items.
 *
 * The left column contains a top and bottom text, the top right contains a label and a text, and
 * the bottom right contains a label, a text and an indicator icon where up/down/same arrows are
 * shown.
 *
 * The item layout resource id is {@link za.co.selvevo.connect.session.R.layout#template_listitem6s}.
 *
 */
public class MovementListItem extends BaseItem
{
    /** The simple name of this class. */
    private static final String TAG = MovementListItem.class.getSimpleName();

    /** The UIID which is passed to the group leader of any group members of this item. */
    private final String uiId;
    /** The OPTIONS which is passed to the group leader of any group members of this item. */
    private final String options;
    /** The template element which describes the layout for the item. */
    private final TemplateElement element;

    /**
     * Creates a movement list item with data populated from the provided
     * {@link DataEntity} using the given item template.
     *
     * @param entity the {@link DataEntity} containing the displayable data.
     * @param uiId the user interface id used for further click events on this item
     * @param OPTIONS the parameters for this item allowing further navigation
     * @param element the {@link TemplateElement} which describes the layout for this item.
     */
    public MovementListItem(final DataEntity entity, final String uiId, final String OPTIONS,
                            final TemplateElement element)
    {
        super(entity);
        this.uiId = uiId;
        this.options = OPTIONS;
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(final LayoutInflater inflater, final ViewGroup parent,
                              final View recycle)
    {
        final MovementListItemHolder holder;
        View view;

        // Check if the item can be reused or if we need to create a new one
        if (recycle != null && recycle.getTag() instanceof MovementListItemHolder)
        {
            holder = (MovementListItemHolder) recycle.getTag();
            view = recycle;
        }
        else
        {
            // Create a new view by inflating the predefined resource. Store all template items as
            // references within the holder.
            view = inflater.inflate(R.layout.template_listitem6s, parent, false);
            // The argument order must match the holder constructor: chevron second, then the six
            // texts, then change icon and chevron divider. Views are looked up only on inflation.
            holder = new MovementListItemHolder(view.findViewById(R.id.listitem),
                    (ImageView) view.findViewById(R.id.chevron),
                    (TextView) view.findViewById(R.id.leftTop),
                    (TextView) view.findViewById(R.id.leftBottom),
                    (TextView) view.findViewById(R.id.rightTopLabel),
                    (TextView) view.findViewById(R.id.rightTopText),
                    (TextView) view.findViewById(R.id.rightBottomLabel),
                    (TextView) view.findViewById(R.id.rightBottomText),
                    (ImageView) view.findViewById(R.id.changeIcon),
                    (LinearLayout) view.findViewById(R.id.chevronDivider),
                    (byte) 0
            );

            // Store the view holder as a tag to allow for reusing
            view.setTag(holder);
        }

        // Use the list item selector as background.
        this.background = ListBackground.LISTITEM_SELECTOR;

        // Populate the template with data.
        if (element != null)
        {
            // Set the text for the left column
            holder.leftTop.setText(entity.getField(element.getAttribute("lefttop")));
            holder.leftBottom.setText(entity.getField(element.getAttribute("leftbottom")));

            // Set the text for the right column values
            holder.rightTopText.setText(entity.getField(element.getAttribute("righttop")));
            holder.rightBottomText.setText(entity.getField(element.getAttribute("rightbottom")));

            // Set the text for the right column labels
            holder.rightBottomLabel.setText(entity.getField(element.getAttribute("rightbottomlabel")));
            holder.rightTopLabel.setText(entity.getField(element.getAttribute("righttoplabel")));

            // Load the change icon based on the value
            final String type = entity.getField(element.getAttribute("rightbottomtype"));

            // Load the correct indicator based on the type and adjust the color of the text.
            if (!ViewUtils.isBlankOrNull(type))
            {
                // Matching ignores case, so up, Up and UP all select the up arrow. A blank or any
                // other value leaves the icon and text colour as they were, which on a reused row
                // means the earlier item's.
                if ("UP".equals(type.toUpperCase()))
                {
                    holder.changeIcon.setImageResource(R.drawable.shares_movement_up);
                    // The colour strings are fixed hex literals, so Color.parseColor cannot throw
                    // on any of these three branches.
                    holder.rightBottomText.setTextColor(Color.parseColor("#0c910c"));
                }
                else if ("DOWN".equals(type.toUpperCase()))
                {
                    holder.changeIcon.setImageResource(R.drawable.shares_movement_down);
                    holder.rightBottomText.setTextColor(Color.parseColor("#fe1414"));
                }
                else if ("NONE".equals(type.toUpperCase()))
                {
                    holder.changeIcon.setImageResource(R.drawable.shares_movement_same);
                    holder.rightBottomText.setTextColor(Color.parseColor("#787878"));
                }
            }

            // Set the chevron's visibility state. This is dependant on the options tag being set
            // or not and showing the arrow as clickable.
            holder.chevronDivider.setVisibility(!ViewUtils.isBlankOrNull(options) &&
                    !ViewUtils.isBlankOrNull(entity.id) ? View.VISIBLE : View.GONE);
            // Chevron and divider use the same condition, and both need non-blank options and a
            // non-blank entity id. For example, options set but an empty id hides both.
            holder.chevron.setVisibility(!ViewUtils.isBlankOrNull(options) &&
                    !ViewUtils.isBlankOrNull(entity.id) ? View.VISIBLE : View.GONE);
            // The chevron is tagged with the options under the UIID key, while the root below is
            // tagged with the UIID itself.
            holder.chevron.setTag(R.string.UIID, this.options);
            holder.chevron.setTag(R.string.ID, entity.id);

            // Set the associated data of the root view to facilitate group behaviour.
            holder.root.setTag(R.string.UIID, this.uiId);
            holder.root.setTag(R.string.OPTIONS, options);
            holder.root.setTag(R.string.ID, entity.id);
        }

        //set data for view group
        view.setTag(R.string.UIID, this.uiId);
        view.setTag(R.string.ID, entity.id);
        // Only the row view, not the holder root, carries the parent of the entity.
        view.setTag(R.string.PARENT, entity.parent);

        // The item is enabled if the UIID has been set
        view.setEnabled(!ViewUtils.isBlankOrNull(uiId));

        // Send back the view representing this movement list item.
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void applyBackground(final View view)
    {
        // The cast requires listitem in template_listitem6s to be a RelativeLayout. The background
        // used is the one set in getView.
        final RelativeLayout root = (RelativeLayout) view.findViewById(R.id.listitem);
        root.setBackgroundResource(background.backgroundRes);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
