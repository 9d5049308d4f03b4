/*
 * Renders a non-selectable group header row with left and right texts. It reuses a recycled view
 * when that view's tag holds a matching text pair. It returns null for both its key and its
 * entity. When both texts are blank, the text holder is hidden and only the header background
 * remains.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class GroupHeaderView extends ListItem
{
    private final String leftText;
    private final String rightText;

    public GroupHeaderView(final String leftText, final String rightText)
    {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        TextPair views;
        
        // A recycled view tagged with a different holder type came from another row layout, so a
        // new layout is inflated instead of casting the tag.
        if (convertView == null || !(convertView.getTag() instanceof TextPair))
        {
            // inflate the layout for the header
            convertView = inflater.inflate(R.layout.template_list_group, parent, false);
            views = new TextPair((TextView) convertView.findViewById(R.id.lefttext),
                                 (TextView) convertView.findViewById(R.id.righttext));
            convertView.setTag(views);
        }
        else
        {
            views = (TextPair) convertView.getTag();
        }

        // applyBackground reads this field, so it shows the value from the most recent getView
        // call.
        background = ListBackground.COLOR;
        views.first.setText(leftText);
        views.second.setText(rightText);
        
        // The whole text holder is hidden, not just its labels, so the header collapses to its
        // background when there is no text.
        if (ViewUtils.isBlank(leftText) && ViewUtils.isBlank(rightText))
            convertView.findViewById(R.id.text_holder).setVisibility(View.GONE);
        else
            convertView.findViewById(R.id.text_holder).setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public final boolean isSelectable()
    {
        return false;
    }

    @Override
    public final String getKey()
    {
        return null;
    }

    @Override
    public final void applyBackground(View view)
    {
        RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.listitem);
        holder.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final DataEntity getEntity()
    {
        return null;
    }
}
