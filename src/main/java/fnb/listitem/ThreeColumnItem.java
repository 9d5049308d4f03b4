/*
 * Binds an entity to a row with top-left, bottom-left and right texts, read through the template
 * element's lefttop, leftbottom and right attributes. A recycled view is reused only when its tag
 * holds a three-column holder; otherwise the layout is inflated. The UI id and entity id go on the
 * returned view in every case. The inner row gets them with the options only when a template
 * element is present.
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

public final class ThreeColumnItem extends BaseItem
{
    private final Template.TemplateElement element;
    private final String options;
    private final String uiId;

    public ThreeColumnItem(final DataEntity entity, final String uiId, final String options,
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
        ThreeColumnViewHolder views;
        // Checking the tag type keeps a view inflated for another kind of row from being cast to
        // the wrong holder.
        if (convertView == null || !(convertView.getTag() instanceof ThreeColumnViewHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem3, parent, false);
            views = new ThreeColumnViewHolder(convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.topleft),
                    (TextView) convertView.findViewById(R.id.bottomleft),
                    (TextView) convertView.findViewById(R.id.right));
            convertView.setTag(views);
        }
        else
        {
            views = (ThreeColumnViewHolder) convertView.getTag();
        }

        // applyBackground reads this value, so it must be called after getView.
        background = ListBackground.LISTITEM_SELECTOR;
        // Without a template element, the texts keep whatever a recycled view last showed.
        if (element != null)
        {
            views.topLeft.setText(entity.getField(element.getAttribute("lefttop")));
            views.bottomLeft.setText(entity.getField(element.getAttribute("leftbottom")));
            views.right.setText(entity.getField(element.getAttribute("right")));

            views.root.setTag(R.string.UIID, uiId);
            views.root.setTag(R.string.OPTIONS, options);
            views.root.setTag(R.string.ID, entity.id);
        }

        convertView.setTag(R.string.UIID, uiId);
        convertView.setTag(R.string.ID, entity.id);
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
