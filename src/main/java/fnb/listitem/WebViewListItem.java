package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.webview.WebView;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

/**
 * An implementation of a list item which uses a web view to display the contents of a HTML
 * body taken from the entity.
 *
 * The item layout resource id is {@link za.co.selvevo.connect.session.R.layout#template_listitem_webview}.
 */
public final class WebViewListItem extends BaseItem
{
    /** The UIID which is passed to the group leader of any group members of this item. */
    private final String uiId;
    /** The OPTIONS which is passed to the group leader of any group members of this item. */
    private final String options;
    /** The template element which describes the layout for the item. */
    private final TemplateElement element;

    /**
     * Create a web view list item using the provided {@link DataEntity} and
     * {@link TemplateElement} to populate the view.
     *
     * @param entity the entity containing the data for this list item
     * @param uiId the UIID associated with the list item
     * @param OPTIONS the OPTIONS associated with the list item if any.
     * @param element the template element containing the definitions/layout for the list item
     */
    public WebViewListItem(final DataEntity entity, final String uiId, final String OPTIONS,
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
        final WebViewHolder holder;
        View view;

        // Check if the item can be reused or if we need to create a new one
        if (recycle != null && recycle.getTag() instanceof WebViewHolder)
        {
            // A reused row keeps its web view, which is loaded again with this item's html
            // whenever the element is set.
            holder = (WebViewHolder) recycle.getTag();
            view = recycle;
        }
        else
        {
            // Create a new view by inflating the predefined resource. Store all template items as
            // references within the holder.
            view = inflater.inflate(R.layout.template_listitem_webview, parent, false);
            // The cast is to the package's own WebView widget, so the webview id in
            // template_listitem_webview must be of that class.
            holder = new WebViewHolder(view.findViewById(R.id.listitem),
                    (WebView) view.findViewById(R.id.webview),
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
            // Load the text into the web view with the data from the entity.
            WebViewLoader.loadTemplate(holder.webView,
                    entity.getField(element.getAttribute("html")));

            // Set the associated data of the root view to facilitate group behaviour.
            holder.root.setTag(R.string.UIID, this.uiId);
            holder.root.setTag(R.string.OPTIONS, options);
            holder.root.setTag(R.string.ID, entity.id);
        }

        // Set the UIID as tag for the view group.
        view.setTag(R.string.UIID, this.uiId);
        // These tags are set even with a null element. In that case the row still gets its UIID
        // and id, while the web view keeps its earlier content.
        view.setTag(R.string.ID, entity.id);

        // The item is enabled if the UIID has been set
        view.setEnabled(!ViewUtils.isBlankOrNull(uiId));

        // Send back the view representing this web view list item.
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void applyBackground(final View view)
    {
        // The cast requires listitem in the web view layout to be a RelativeLayout.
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
