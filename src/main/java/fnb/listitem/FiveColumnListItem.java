package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An implementation of a basic list item view containing five columns of text.
 */
public final class FiveColumnListItem extends BaseItem
{
    /** The UIID passed to the children items of this item. */
    private final String uiId;
    /** The OPTIONS passed to the children items of this item. */
    private final String options;
    /** The template element containing the definitions for this items layout. */
    private final TemplateElement element;

    /**
     * Create a basic five column list items using the provided {@link DataEntity} and
     * {@link TemplateElement} to populate the view.
     *
     * @param entity the entity containing the data for this list item
     * @param uiId the UIID associated with the list item
     * @param OPTIONS the OPTIONS associated with the list item if any.
     * @param element the template element containing the definitions/layout for the list item
     */
    public FiveColumnListItem(final DataEntity entity, final String uiId, final String OPTIONS,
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
        final FiveColumnHolder holder;
        View view;

        // Check if the item can be reused or if we need to create a new one
        if (recycle != null && (recycle.getTag() instanceof FiveColumnHolder))
        {
            // Only a view whose plain tag is a FiveColumnHolder came from this layout; any other
            // recycled view is ignored and a fresh one is inflated.
            holder = (FiveColumnHolder) recycle.getTag();
            view = recycle;
        }
        else
        {
            // Create a new view by inflating the predefined resource. Store all template items as
            // references within the holder.
            view = inflater.inflate(R.layout.template_listitem5straight, parent, false);
            // Views are looked up only here, on inflation. The ids must exist in
            // template_listitem5straight, or the matching holder fields are null.
            holder = new FiveColumnHolder(view.findViewById(R.id.listitem),
                    (TextView) view.findViewById(R.id.left),
                    (TextView) view.findViewById(R.id.leftcenter),
                    (TextView) view.findViewById(R.id.center),
                    (TextView) view.findViewById(R.id.rightcenter),
                    (TextView) view.findViewById(R.id.right),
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
            // Each template attribute names an entity field, and that field's value becomes the
            // column text. With a null element none of this runs, so a reused row keeps its
            // earlier texts.
            holder.left.setText(entity.getField(element.getAttribute("left")));
            holder.leftCenter.setText(entity.getField(element.getAttribute("leftcenter")));
            holder.center.setText(entity.getField(element.getAttribute("center")));
            holder.rightCenter.setText(entity.getField(element.getAttribute("rightcenter")));
            holder.right.setText(entity.getField(element.getAttribute("right")));

            // Set the associated data of the root view to facilitate group behaviour.
            holder.root.setTag(R.string.UIID, this.uiId);
            holder.root.setTag(R.string.OPTIONS, options);
            holder.root.setTag(R.string.ID, entity.id);
        }


        //set data for view group
        view.setTag(R.string.UIID, this.uiId);
        // These keyed tags are set even with a null element. Keyed tags are stored apart from the
        // plain tag, so they never replace the holder kept there.
        view.setTag(R.string.ID, entity.id);

        // The item is enabled if the UIID has been set
        view.setEnabled(!ViewUtils.isBlankOrNull(uiId));

        // Send back the view representing this five column list item.
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void applyBackground(final View view)
    {
        // Uses the background chosen in getView, so it is meant to run after getView. The cast
        // requires listitem in the layout to be a LinearLayout.
        final LinearLayout root = (LinearLayout) view.findViewById(R.id.listitem);
        root.setBackgroundResource(background.backgroundRes);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
