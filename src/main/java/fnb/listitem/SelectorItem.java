/*
 * Row for a selector list that is built through getSelectorView, while getView returns null. The
 * caller passes field names for the icon and three text lines, and the method reads each one from
 * the entity. It loads the icon through the application's service manager. The views are kept in a
 * RowViewHolder tag for recycling, and the icon value is tagged on the view.
 */
package fnb.listitem;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fnb.adapter.RowViewHolder;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;

public final class SelectorItem extends BaseItem
{

    public SelectorItem(DataEntity entity)
    {
        super(entity);
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        return null;
    }

    public final View getSelectorView(LayoutInflater inflater, ViewGroup parent, View convertView, String icon, String field1, String field2, String field3)
    {
        RowViewHolder holder;
        // Only a view tagged with a RowViewHolder is reused; otherwise the selector layout is
        // inflated.
        if (convertView == null || !(convertView.getTag() instanceof RowViewHolder))
        {
            convertView = inflater.inflate(R.layout.template_selector_item, parent, false);
            holder = new RowViewHolder( (ImageView) convertView.findViewById(R.id.icon),
                    (TextView) convertView.findViewById(R.id.toptext),
                    (TextView) convertView.findViewById(R.id.middletext),
                    (TextView) convertView.findViewById(R.id.bottomtext));

            convertView.setTag(holder);
        }
        else
        {
            holder = (RowViewHolder) convertView.getTag();
        }

        // The cast needs the app's own application class; the icon field's value is the bitmap
        // lookup key.
        FNBApp app = (FNBApp) parent.getContext().getApplicationContext();

        Bitmap bm = app.serviceManager.getBitmap(entity.getField(icon), inflater.getContext() );
        if(bm == null)
        {
            // With no bitmap the default icon drawable is set, replacing any image left from a
            // recycled view.
            holder.icon.setImageResource(R.drawable.fnb_default_icon);
        }
        else
        {
            holder.icon.setImageBitmap(bm);
        }
        // field1 to field3 name entity fields; their values fill the title, subtitle and detail
        // views.
        holder.title.setText(entity.getField(field1));
        holder.subtitle.setText(entity.getField(field2));
        holder.detail.setText(entity.getField(field3));
        // Keeps the icon field's value under the ICON key for code that holds the view.
        convertView.setTag(R.string.ICON, entity.getField(icon));

        return convertView;
    }

    @Override
    public final void applyBackground(View rootView)
    {
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }

}
