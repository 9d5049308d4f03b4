/*
 * Supplies contact suggestions for the SMS compose screen. The list starts empty; its
 * ContactFilter queries the application's contact cache, sorts the matches and swaps them into the
 * atomic contacts reference. Every list method reads that reference to show each entity's name and
 * number, reusing inflated rows through ContactViewHolder tags.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import fnb.cache.ContactCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

final class SmsContactAdapter extends BaseAdapter implements Filterable
{
    final TemplateSMSComposeActivity activity;

    /**
     * ContactFilter replaces the whole list instead of editing it, so each read sees either the
     * old list or the new one.
     */
    final AtomicReference<List<DataEntity>> contacts = new AtomicReference<List<DataEntity>>();
    /**
     * Contact cache taken from the FNBApp application object; ContactFilter queries it directly on
     * every pass.
     */
    final ContactCache dataStore;

    private final ContactFilter filter;
    private final LayoutInflater inflater;

    SmsContactAdapter(final TemplateSMSComposeActivity activity)
    {
        this.activity = activity;
        dataStore = ((FNBApp) activity.getApplicationContext()).dataStore;
        inflater = LayoutInflater.from(activity);

        // The row map names the entity fields the filter compares the typed prefix against, name
        // and number among them; the filter skips the iconid attribute.
        filter = new ContactFilter(activity,
                this,
                TemplateElement
                        .parse("<rowmodelmap type='FOUR_ICON' left='' right='' iconid='iconid' bigfield='' lefttop='name' leftbottom='number' righttop='' rightbottom='' checked='' direction='' iconaction='' />"));

        contacts.set(new ArrayList<DataEntity>());
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public int getCount()
    {
        return contacts.get().size();
    }

    @Override
    public Object getItem(int position)
    {
        // A new ContactItem is built on each call; a position at or past the end returns null
        // rather than throwing.
        return (position < contacts.get().size()) ? new ContactItem(contacts
                .get().get(position).getField("name"), contacts.get()
                .get(position).getField("number")) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they shift whenever the list is swapped.
        return position;
    }

    @Override
    public View getView(int position, View theConvertView, ViewGroup parent)
    {
        ContactViewHolder holder = null;
        View convertView = theConvertView;

        // Unlike getItem, there is no bounds check here; the caller passes positions below
        // getCount.
        final DataEntity element = contacts.get().get(position);

        if (element != null)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.sms_contact, parent,
                        false);

                holder = new ContactViewHolder((TextView) convertView
                        .findViewById(R.id.name), (TextView) convertView
                        .findViewById(R.id.number));

                convertView.setTag(holder);
            }
            else
            {
                // The tag was set when this adapter inflated the row, which is what makes this
                // cast hold.
                holder = (ContactViewHolder) convertView.getTag();
            }

            holder.nameView.setText(element.getField("name"));
            holder.numberView.setText(element.getField("number"));
        }
        else
        {
            convertView = null;
        }

        return convertView;
    }
}
