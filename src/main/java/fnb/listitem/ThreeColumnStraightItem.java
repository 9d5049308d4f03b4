/*
 * Binds an entity to a row with left, middle and right texts, read through the template element's
 * left, middle and right attributes. It reuses a recycled view whose tag holds the matching
 * holder. Tags for the UI id and entity id go on the returned view. The inner row gets them with
 * the options only when a template element exists. A row with a blank or null UI id is shown
 * disabled.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class ThreeColumnStraightItem extends BaseItem
{

    private final Template.TemplateElement element;
    private final String uiId;
    private final String options;

    public ThreeColumnStraightItem(final DataEntity entity, final String uiId, final String options,
                                   final Template.TemplateElement element)
    {
        super(entity);
        this.uiId = uiId;
        this.options = options;
        this.element = element;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        ThreeColumnStraightViewHolder views;
        if (convertView == null || !(convertView.getTag() instanceof ThreeColumnStraightViewHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem3straight, parent, false);
            views = new ThreeColumnStraightViewHolder(convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.left),
                    (TextView) convertView.findViewById(R.id.middel),
                    (TextView) convertView.findViewById(R.id.right));
            convertView.setTag(views);
        }
        else
        {
            views = (ThreeColumnStraightViewHolder) convertView.getTag();
        }

        // applyBackground reads this value, so it must be called after getView.
        background = ListBackground.LISTITEM_SELECTOR;
        if (element != null)
        {
            views.left.setText(entity.getField(element.getAttribute("left")));
            views.middle.setText(entity.getField(element.getAttribute("middle")));
            views.right.setText(entity.getField(element.getAttribute("right")));

            views.root.setTag(R.string.UIID, uiId);
            views.root.setTag(R.string.OPTIONS, options);
            views.root.setTag(R.string.ID, entity.id);
        }

        convertView.setTag(R.string.UIID, uiId);
        convertView.setTag(R.string.ID, entity.id);
        // The enabled state is reset on every bind. A recycled row disabled for a null UI id
        // becomes enabled again once it is bound with a non-blank one.
        convertView.setEnabled(!ViewUtils.isBlankOrNull(uiId));
        return convertView;
    }

    @Override
    public final void applyBackground(View view)
    {
        LinearLayout holder = (LinearLayout) view.findViewById(R.id.listitem);
        holder.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
