package fnb.filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import fnb.adapter.SectionedListAdapter;
import fnb.query.CacheResult;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

/**
 * Filters the items of the adapter's current result against the template element.
 */
public class ItemFilter extends Filter
{
    private final static String   TAG            = ItemFilter.class.getSimpleName();
    private final SectionedListAdapter source;
    private final Template.TemplateElement element;

    public ItemFilter(SectionedListAdapter source, Template.TemplateElement element)
    {
        this.source = source;
        this.element = element;
    }

    /*! @brief Filters the cached items of the adapter by the constraint.
     *  @param constraint the search text
     *  @return FilterResults (the filtered result and the number of matching items)
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        CacheResult cache = source.getCacheResult();
        FilterResults results = new FilterResults();

        List<DataEntity> filteredList = new ArrayList<DataEntity>();
        String prefix = constraint.toString();

        // A copy, so the cached item list itself is never changed.
        List<DataEntity> unProcessedList = new ArrayList<DataEntity>();

        if(cache != null && cache.entities != null)
            unProcessedList.addAll(cache.entities);

        for(DataEntity entry : unProcessedList)
        {
            if (DataEntity.matchesSearch(prefix, element, entry))
                filteredList.add(entry);
        }

        // With no cache, values stays null, so publishResults leaves the adapter's result as it
        // is.
        if(cache != null)
        {
            // The flags and version are carried over unchanged; only the entities are replaced.
            CacheResult filteredResult = new CacheResult(filteredList, cache.loaded, cache.hasMore, cache.exhausted,
                    cache.readOnly, cache.loading, cache.version);

            results.count = filteredList.size();
            results.values = filteredResult;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        if (results != null && results.values != null)
        {
            // Runs on the UI thread and replaces the adapter's result with the filtered one.
            source.setResult((CacheResult)results.values);
        }
    }

}
