package fnb.listitem;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An implementation of a coupon list item which has an icon and three text elements: top, center
 * and bottom. The template can set each text bold and give it a colour.
 *
 * The item layout resource id is {@link za.co.selvevo.connect.session.R.layout#template_listitem_coupon}.
 */
public final class CouponListItem extends BaseItem
{
    /** The UIID which is passed to the group leader of any group members of this item. */
    private final String uiId;

    /** The OPTIONS which is passed to the group leader of any group members of this item. */
    private final String options;

    /** The template element which describes the layout for the item. */
    private final TemplateElement element;

    /**
     * Create a coupon list item using the provided {@link DataEntity} and
     * {@link TemplateElement} to populate the view.
     *
     * @param entity the entity containing the data for this list item
     * @param uiId the UIID associated with the list item
     * @param OPTIONS the OPTIONS associated with the list item if any.
     * @param element the template element containing the definitions/layout for the list item
     */
    public CouponListItem(final DataEntity entity, final String uiId, final String OPTIONS,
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
        final CouponHolder holder;
        View view;

        // Check if the item can be reused or if we need to create a new one
        if (recycle != null && recycle.getTag() instanceof CouponHolder)
        {
            holder = (CouponHolder) recycle.getTag();
            view = recycle;
        }
        else
        {
            // Create a new view by inflating the predefined resource. Store all template items as
            // references within the holder.
            view = inflater.inflate(R.layout.template_listitem_coupon, parent, false);
            // Views are looked up only on inflation. The ids must exist in
            // template_listitem_coupon, or the matching holder fields are null.
            holder = new CouponHolder(view.findViewById(R.id.listitem),
                    (ImageView) view.findViewById(R.id.icon),
                    (TextView) view.findViewById(R.id.top),
                    (TextView) view.findViewById(R.id.center),
                    (TextView) view.findViewById(R.id.bottom),
                    (byte) 0
            );

            // Store the view holder as a tag to allow for reusing
            view.setTag(holder);
        }

        // Use the generic single item background.
        this.background = ListBackground.LISTITEM_GENERIC_SINGLE;

        // Populate the template with data.
        if (element != null)
        {
            // Try and load the icon specified by the tag if it exists
            loadIcon(holder.icon,
                    entity.getField(element.getAttribute("iconid")));

            // Set the text for the top, center and bottom items
            holder.top.setText(entity.getField(element.getAttribute("toptext")));
            holder.center.setText(entity.getField(element.getAttribute("centertext")));
            holder.bottom.setText(entity.getField(element.getAttribute("bottomtext")));

            // Check whether or not to bold the top text
            final String topBold = element.getAttribute("topbold");
            // Only the exact lowercase string true applies bold; TRUE or yes do not. The flags
            // come from the template element itself, not from the entity, so every row from one
            // template is treated alike.
            if (!ViewUtils.isBlankOrNull(topBold) && "true".equals(topBold))
            {
                holder.top.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Check whether or not to bold the center text
            final String centerBold = element.getAttribute("centerbold");
            if (!ViewUtils.isBlankOrNull(centerBold) && "true".equals(centerBold))
            {
                holder.center.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Check whether or not to bold the bottom text
            final String bottomBold = element.getAttribute("bottombold");
            if (!ViewUtils.isBlankOrNull(bottomBold) && "true".equals(bottomBold))
            {
                holder.bottom.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Set the text colours
            final String topColour = element.getAttribute("topcolour");
            // Colours also come from the template, not the entity. Color.parseColor accepts forms
            // such as #RRGGBB or #AARRGGBB. Any other non-blank value makes it throw
            // IllegalArgumentException, and getView fails.
            if (!ViewUtils.isBlankOrNull(topColour))
            {
                holder.top.setTextColor(Color.parseColor(topColour));
            }

            final String centerColour = element.getAttribute("centercolour");
            if (!ViewUtils.isBlankOrNull(centerColour))
            {
                holder.center.setTextColor(Color.parseColor(centerColour));
            }

            final String bottomColour = element.getAttribute("bottomcolour");
            if (!ViewUtils.isBlankOrNull(bottomColour))
            {
                holder.bottom.setTextColor(Color.parseColor(bottomColour));
            }

            // Set the associated data of the root view to facilitate group behaviour.
            holder.root.setTag(R.string.UIID, this.uiId);
            holder.root.setTag(R.string.OPTIONS, options);
            holder.root.setTag(R.string.ID, entity.id);
        }

        // Set the UIID as tag for the view group.
        view.setTag(R.string.UIID, this.uiId);
        // These keyed tags are set even with a null element and never replace the holder kept in
        // the plain tag.
        view.setTag(R.string.ID, entity.id);

        // The item is enabled if the UIID has been set
        view.setEnabled(!ViewUtils.isBlankOrNull(uiId));

        // Send back the view representing this coupon list item.
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void applyBackground(final View view)
    {
        // The cast requires listitem in the coupon layout to be a RelativeLayout. getView sets the
        // generic single background here, not the selector.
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
