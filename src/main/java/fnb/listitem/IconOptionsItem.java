/*
 * Renders an option row with an icon and a label, both read from the entity fields that the
 * template element names. getView reuses a recycled view when its tag is an IconOptionsHolder and
 * inflates a new one otherwise. It then fills the views and stamps keyed tags on the view. It also
 * sets the background that applyBackground reads later, so applyBackground depends on getView
 * having run first.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public class IconOptionsItem extends BaseItem
{

    private final static String TAG = IconOptionsItem.class.getSimpleName();

    private final DataEntity entity3;
    private final Template.TemplateElement element;

    public IconOptionsItem(DataEntity entity, Template.TemplateElement element)
    {
        super(entity);
        entity3 = entity;
        this.element = element;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent,
                              final View convertView)
    {
        IconOptionsHolder holder;

        View returnView = convertView;

        // A view built for another row type can come back through convertView, so reuse depends on
        // the holder type in the tag.
        if (returnView == null || !(returnView.getTag() instanceof IconOptionsHolder))
        {
            returnView = inflater.inflate(R.layout.template_iconoptions_item, parent, false);
            holder = new IconOptionsHolder((ImageView) returnView.findViewById(R.id.icon),
                    (TextView) returnView.findViewById(R.id.label));
            returnView.setTag(holder);
        }
        else
        {
            holder = (IconOptionsHolder) returnView.getTag();
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if(element != null)
        {
            // The element maps each role to a field name: getAttribute("iconid") gives the field
            // name and getField reads its value. When no bitmap is found, the options default icon
            // is shown.
            loadIcon(holder.icon, entity.getField(element.getAttribute("iconid")), R.drawable.options_default_icon);

            holder.label.setText(entity3.getField(element.getAttribute("text")));

            // Keyed tags use resource ids as keys, so they sit beside the holder tag without
            // replacing it.
            returnView.setTag(R.string.TYPE, "OPTION");
            returnView.setTag(R.string.UIID, entity3.getField(element.getAttribute("uiid")));
            returnView.setTag(R.string.PARENT, entity3.parent);
        }

        return returnView;
    }

    @Override
    public final String getKey() {
        return entity3.id;
    }

    @Override
    public final void applyBackground(View rootView)
    {
        // Expects the layout's listitem view to be a RelativeLayout. The background field is null
        // until getView has assigned it.
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.listitem);
        root.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final DataEntity getEntity()
    {
        // Returns null rather than the entity, so getEntity yields nothing for these rows.
        return null;
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
