/*
 * Placeholder row that shows a fixed text in a condensed row and carries no entity. Passing null
 * to BaseItem makes getKey return "" and getEntity return null.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

public final class SpinnerDummyItem extends BaseItem
{

    private String text;

    public SpinnerDummyItem(String text)
    {
        super(null);
        this.text = text;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {

        SpinnerHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof SpinnerHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem_spinner_dummy, parent, false);

            holder = new SpinnerHolder((TextView) convertView.findViewById(R.id.left));
            convertView.setTag(holder);
        }
        else
        {
            holder = (SpinnerHolder) convertView.getTag();
        }

        // applyBackground reads this value, so it must be called after getView.
        background = ListBackground.LIST_CONDENSED_ROW;

        holder.label.setText(text);

        return convertView;
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }

    @Override
    public final void applyBackground(View rootView)
    {
        // Expects the spinner dummy layout's listitem view to be a LinearLayout.
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.listitem);
        root.setBackgroundResource(background.backgroundRes);
    }
}
