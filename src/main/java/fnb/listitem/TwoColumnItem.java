/*
 * Binds an entity to a row with left and right texts, read through the template element's left and
 * right attributes. A recycled view is reused only when its tag holds a two-column holder. The UI
 * id and entity id are tagged on the returned view on every bind. The inner row gets them with the
 * options only when a template element exists. A row without a usable UI id is disabled.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class TwoColumnItem extends BaseItem
{
    private final Template.TemplateElement element;
    private final String uiId;
    private final String options;

    public TwoColumnItem(final DataEntity entity, final String uiId, final String options, 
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
        TwoColumnViewHolder views;
        if (convertView == null || !(convertView.getTag() instanceof TwoColumnViewHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem2, parent, false);
            views = new TwoColumnViewHolder(convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.left),
                    (TextView) convertView.findViewById(R.id.right));
            convertView.setTag(views);
        }
        else
        {
            views = (TwoColumnViewHolder) convertView.getTag();
        }
        
        background = ListBackground.LISTITEM_SELECTOR;
        // Without a template element, the texts keep whatever a recycled view last showed.
        if (element != null)
        {
            views.leftText.setText(entity.getField(element.getAttribute("left")));
            views.rightText.setText(entity.getField(element.getAttribute("right")));            
    
            views.root.setTag(R.string.UIID, uiId);
            views.root.setTag(R.string.OPTIONS, options);
            views.root.setTag(R.string.ID, entity.id);
        }
      
        convertView.setTag(R.string.UIID, uiId);
        convertView.setTag(R.string.ID, entity.id);

        // This is set on each bind, so a reused row disabled for a blank UI id is enabled again
        // when the next entity has one.
        convertView.setEnabled(!ViewUtils.isBlankOrNull(uiId));
        return convertView;
    }

    @Override
    public final void applyBackground(View view)
    {
        // This cast needs the listitem view to be a RelativeLayout, unlike the linear layouts of
        // the other column rows.
        RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.listitem);
        holder.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
