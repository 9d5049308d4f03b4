package fnb.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;

import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of a basic list item which has three data elements. These elements include 1
 * top left, 1 bottom left and 1 top right text item, plus an unread indicator image.
 *
 * The item layout resource id is {@link za.co.selvevo.connect.session.R.layout#template_listitem_conv_with_indicator}.
 */
public class ConversationListItem extends BaseItem
{
    /** The simple name of this class. */
    private static final String TAG = ConversationListItem.class.getSimpleName();

    /** The UIID which is passed to the group leader of any group members of this item. */
    private final String uiId;
    /** The OPTIONS which is passed to the group leader of any group members of this item. */
    private final String options;
    /** The template element which describes the layout for the item. */
    private final TemplateElement element;

    /** Whether the item shows a check box in place of its icon. */
    private final boolean checkable;

    /**
     * Create a basic conversation list items using the provided {@link DataEntity} and
     * {@link TemplateElement} to populate the view.
     *
     * @param entity the entity containing the data for this list item
     * @param uiId the UIID associated with the list item
     * @param OPTIONS the OPTIONS associated with the list item if any.
     * @param element the template element containing the definitions/layout for the list item
     * @param checkable whether the item shows a check box in place of its icon
     */
    public ConversationListItem(final DataEntity entity, final String uiId, final String OPTIONS,
                     final TemplateElement element, boolean checkable)
    {
        super(entity);
        this.uiId = uiId;
        this.options = OPTIONS;
        this.element = element;
        this.checkable = checkable;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(final LayoutInflater inflater, final ViewGroup parent,
                              final View recycle)
    {
        final ConversationHolder holder;
        View view;

        // Check if the item can be reused or if we need to create a new one
        if (recycle != null && recycle.getTag() instanceof ConversationHolder)
        {
            holder = (ConversationHolder) recycle.getTag();
            view = recycle;
        }
        else
        {
            // Create a new view by inflating the predefined resource. Store all template items as
            // references within the holder.
            view = inflater.inflate(R.layout.template_listitem_conv_with_indicator, parent, false);
            // The icon and the check box both exist in every row, and each bind shows exactly one
            // of them. Views are looked up only here, on inflation.
            holder = new ConversationHolder(view.findViewById(R.id.listitem),
                    (ImageView) view.findViewById(R.id.icon),
                    (CheckBox) view.findViewById(R.id.edit_icon),
                    (TextView) view.findViewById(R.id.topleft),
                    (TextView) view.findViewById(R.id.bottomleft),
                    (TextView) view.findViewById(R.id.topright),
                    (ImageView) view.findViewById(R.id.bottomright_unread_indiciator),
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
            //whether or not is the item checked
            boolean checked = Boolean.valueOf(entity.getField("checked") != null
                    ? entity.getField("checked").toLowerCase() : "false");

            // Show the check box when checkable, otherwise load the icon specified by the tag
            if (checkable)
            {
                // checked is true only when the entity's literal checked field reads true, in any
                // case. A missing field or any other value gives false. The check box takes the
                // icon's place rather than sitting beside it.
                holder.icon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setChecked(checked);
                holder.editIcon.setTag(R.string.ID, entity.id);
            }
            else {
                // The factory in this package always passes checkable false, so rows it creates
                // take this branch.
                loadIcon(holder.icon, entity.getField(element.getAttribute("iconid")));
                holder.icon.setVisibility(View.VISIBLE);
                holder.editIcon.setVisibility(View.GONE);
            }

            // Get the text panel values for the top and bottom items
            final String topLeft, bottomLeft, topRight, unReadIndicator;
            // If any of these values is null, its decode below throws and the fallback re-reads
            // the same null.
            topLeft = entity.getField(element.getAttribute("lefttop"));
            bottomLeft = entity.getField(element.getAttribute("leftbottom"));
            topRight = entity.getField(element.getAttribute("righttop"));
            unReadIndicator = entity.getField(element.getAttribute("unreadindicator"));

            String regName = null;
            String message = null;
            String conversationMessage = null;

            // URL decoding turns percent escapes and + into characters, so a%20b+c becomes a b c.
            // A malformed escape such as %zz throws, and the raw field value is shown instead.
            try
            {
                // Attempt to URL decode the left top and bottom values
                regName = URLDecoder.decode(topLeft, "utf-8");
            }
            catch (Throwable ignore)
            {
                // On error set text to the text directly provided by entity field
                regName = entity.getField(element.getAttribute("lefttop"));
            }

            try
            {
                message = URLDecoder.decode(bottomLeft, "utf-8");
            }
            catch (Throwable ignore)
            {
                // On error set text to the text directly provided by entity field
                message = entity.getField(element.getAttribute("leftbottom"));
            }

            try
            {
                conversationMessage = URLDecoder.decode(topRight, "utf-8");
            }
            catch (Throwable ignore)
            {
                // On error set text to the text directly provided by entity field
                conversationMessage = entity.getField(element.getAttribute("righttop"));
            }

            // Enter the text for the top and bottom items
            holder.topLeft.setText(regName);
            holder.bottomLeft.setText(message);
            holder.topRight.setText(conversationMessage);

            // Show the unread message indicator image if one is given
            if (!TextUtils.isEmpty(unReadIndicator))
            {
                // Get the image loader from the application
                final Context context = view.getContext();
                // The cast requires the application to be an FNBApp; its serviceManager field
                // serves as the image loader.
                final ImageLoader loader = ((FNBApp) context.getApplicationContext())
                        .serviceManager;

                holder.unreadIndicator.setVisibility(View.VISIBLE);
                // The non-empty unread indicator value is passed to the loader as the bitmap
                // source.
                holder.unreadIndicator.setImageBitmap(loader.loadBitmap(unReadIndicator, context));
            }
            else
            {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row text does not
                // shift between read and unread items.
                holder.unreadIndicator.setVisibility(View.INVISIBLE);
            }

            // Set the associated data of the root view to facilitate group behaviour.
            holder.root.setTag(R.string.UIID, this.uiId);
            holder.root.setTag(R.string.OPTIONS, options);
            holder.root.setTag(R.string.ID, entity.id);

            //set item entity
            holder.editIcon.setTag(R.string.ENTITY, entity);
        }

        // Set the UIID as tag for the view group.
        view.setTag(R.string.UIID, this.uiId);
        view.setTag(R.string.ID, entity.id);
        // The parent of the entity is stored on the row view only, not on the holder root.
        view.setTag(R.string.PARENT, entity.parent);

        // Send back the view representing this simple list item.
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void applyBackground(final View view)
    {
        // The cast requires listitem in template_listitem_conv_with_indicator to be a
        // LinearLayout.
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
