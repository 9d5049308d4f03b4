/*
 * Filters contact suggestions on the SMS compose screen as the user types. Each pass queries the
 * adapter's contact cache again with the activity's data reference, keeps entities whose mapped
 * fields start with the typed text, and returns them. Android's Filter runs performFiltering on a
 * worker thread and publishResults on the UI thread, where the matches are sorted, swapped into
 * the adapter's atomic contacts reference and announced with notifyDataSetChanged.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import fnb.query.CacheResult;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

final class ContactFilter extends Filter
{
    final TemplateSMSComposeActivity activity;

    private final SmsContactAdapter adapter;
    private final TemplateElement element;

    ContactFilter(final TemplateSMSComposeActivity activity,
            final SmsContactAdapter adapter, final TemplateElement element)
    {
        this.activity = activity;

        assert adapter != null : "Invalid SMS ContactFilter adapter";

        this.adapter = adapter;

        this.element = element;
    }

    /**
     * Case-insensitive prefix test over the fields named by the element's attributes, with iconid
     * excluded; the first hit ends the scan. An empty filter accepts every entity, while a null
     * element rejects every entity once the filter is non-empty.
     */
    private static boolean matchesFilter(final String filter,
            final TemplateElement element, final DataEntity entity)
    {
        boolean required = false;

        if (filter.equals(""))
        {
            required = true;
        }
        else
        {
            if (element != null)
            {
                for (String attributeName : element.getAttributeNames())
                {
                    if (!"iconid".equals(attributeName))
                    {
                        String feedValue = entity.getField(element
                                .getAttribute(attributeName));

                        if (feedValue != null)
                        {
                            // Only the field value is trimmed; the filter arrives lowercased but
                            // untrimmed, so "ann " does not match "Ann".
                            feedValue = feedValue.toLowerCase().trim();

                            if (feedValue.startsWith(filter))
                            {
                                required = true;

                                break;
                            }
                        }
                    }
                }
            }
        }

        return required;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        final List<DataEntity> filtered = new ArrayList<DataEntity>();

        // Lowercased here so that matchesFilter only has to lowercase the field side.
        String filter = (constraint == null) ? "" : constraint.toString()
                .toLowerCase();

        FilterResults results = new FilterResults();

        final List<DataEntity> source = new ArrayList<DataEntity>();

        // The cache is queried on every pass, so contacts added since the last pass show up
        // without rebuilding the adapter.
        CacheResult result = adapter.dataStore
                .query(adapter.activity.dataReference);

        if (result.entities != null)
        {
            source.addAll(result.entities);
        }

        // A null constraint skips matching; an empty one still goes through matchesFilter, which
        // also keeps every entity.
        if (constraint == null)
        {
            // no filter, just display the list
            filtered.addAll(source);
        }
        else
        {
            for (DataEntity entity : source)
            {
                if (matchesFilter(filter, element, entity))
                {
                    filtered.add(entity);
                }
            }
        }

        results.count = filtered.size();

        results.values = filtered;

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(final CharSequence constraint,
            final FilterResults results)
    {
        final List<DataEntity> values = (List<DataEntity>) results.values;

        if (values != null)
        {
            // sorted by name; entries with equal names collapse into one
            final SortedSet<DataEntity> contactSet = new TreeSet<DataEntity>(
                    new ContactNameComparator());

            contactSet.addAll(values);

            // Replacing the reference rather than mutating the old list lets getCount and getView
            // keep reading one complete list.
            adapter.contacts.set(new ArrayList<DataEntity>(contactSet));

            adapter.notifyDataSetChanged();
        }
    }
}
