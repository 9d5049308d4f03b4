/*
 * Renders an option row and reuses a recycled view when its tag holds an OptionHolder. It stamps
 * the view with a TYPE tag of "OPTION", the uiid and the parent entity. It also sets the selector
 * background that applyBackground applies later, so applyBackground needs getView to have run
 * first.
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
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Option list item with an optional icon and a label.<br>
 * 
 * Model map attributes:
 * <ul>
 * <li>text</li>
 * <li>uiid</li>
 * </ul>
 */
public class OptionListItem extends BaseItem
{

    private static final String TAG = OptionListItem.class.getSimpleName();

    private final Template.TemplateElement element;
    private final DataEntity entity2;

    public OptionListItem(DataEntity entity, Template.TemplateElement element)
    {
        super(entity);
        this.entity2 = entity;
        this.element = element;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        // The icon comes from the fixed field "iconid", while text and uiid go through the
        // element's attributes.
        String iconUrl = entity2.getField("iconid");

        OptionHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof OptionHolder))
        {
            convertView = inflater.inflate(R.layout.template_optionitem, parent, false);
            holder = new OptionHolder((ImageView) convertView.findViewById(R.id.icon),
                    (TextView) convertView.findViewById(R.id.label));
            convertView.setTag(holder);
        }
        else
        {
            holder = (OptionHolder) convertView.getTag();
        }

        background = ListBackground.LISTITEM_SELECTOR;

        convertView.setTag(R.string.TYPE, "OPTION");
        // The element is dereferenced here. TemplateItemFactory2 builds this item's factory only
        // when the optionmodelmap element exists.
        convertView.setTag(R.string.UIID, entity2.getField(element.getAttribute("uiid")));
        convertView.setTag(R.string.PARENT, entity2.parent);

        // A blank or null icon field hides the icon with GONE, so the label takes its space.
        // Otherwise the options default icon covers a missing bitmap.
        if (!ViewUtils.isBlankOrNull(iconUrl))
        {
            holder.icon.setVisibility(ImageView.VISIBLE);
            loadIcon(holder.icon, iconUrl, R.drawable.options_default_icon);
        }
        else
        {
            holder.icon.setVisibility(ImageView.GONE);
        }
        holder.label.setText(entity2.getField(element.getAttribute("text")));

        return convertView;
    }

    @Override
    public final String getKey()
    {
        return entity2.id;
    }

    @Override
    public final void applyBackground(View rootView)
    {
        // Expects the row layout to hold an optionlistitem view of type RelativeLayout.
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.optionlistitem);
        root.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final DataEntity getEntity()
    {
        // Returns null rather than the entity, so getEntity yields nothing for option rows.
        return null;
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }

}
