/*
 * Builds the dropdown suggestion list for a suggestion text field from the application's cached
 * entries. performFiltering reads the entries for the control's data type and keeps those whose
 * "parent" field equals the control's parent. It wraps each kept entry as a SuggestionItem and
 * sorts the list with SuggestionComparator. When nothing matches, it falls back to one echo item
 * or an empty list. publishResults then stores the list on the owning SuggestionAdapter and asks
 * it to refresh. A non-null query also either registers a Form with the cache or cancels pending
 * selections, depending on the control's pendingSelection flag.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fnb.cache.ContactCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Performs filtering based on entered text
 */
final class SuggestionFilter extends Filter {

    /**
     * The adapter whose items list this filter replaces. Its own owner is the suggestion control
     * that supplies the data type, parent, sort field, key and pending-selection state.
     */
    final SuggestionAdapter owner;

    SuggestionFilter(SuggestionAdapter owner) {

        this.owner = owner;
    }

    /**
     * Converts item to string
     *
     * @param resultValue
     *            - item in dropdown list
     * @return string for control
     */
    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        // The text put into the field when a dropdown row is picked is the item's value, so every
        // result must be a SuggestionItem.
        return ((SuggestionItem) resultValue).value;
    }

    /**
     * Performs filtering of content based on input query
     *
     * @param query
     *            - string based entry for filtering
     * @return filtered results with suggestions
     */
    @Override
    protected final FilterResults performFiltering(CharSequence query) {
        FilterResults results = new FilterResults();
        if (query != null) {

            // The cache is reached through the Application of the control's activity, so the
            // control must already hold its activity when filtering runs.
            ContactCache dataStore = ((FNBApp) ((SuggestionTextControl) owner.owner).activity.getApplication()).dataStore;

            List<DataEntity> entries = dataStore.getEntries(((SuggestionTextControl) owner.owner).dataType);
            ArrayList<SuggestionItem> filteredItems = new ArrayList<SuggestionItem>();

            // The query text itself does not narrow the entries; only the parent match below
            // decides which entries are kept.
            for (DataEntity entity : entries) {

                // The match uses String.equals, so it is exact and case-sensitive; an entity with
                // no "parent" field never matches.
                if (((SuggestionTextControl) owner.owner).parent.equals(entity.getField("parent"))) {

                    // Each item carries the entity id, its "text" and "plaintext" fields, and the
                    // value of the field named by the control's sortField, passed last.
                    filteredItems.add(new SuggestionItem(owner.owner, entity.id, entity.getField("text"), entity
                        .getField("plaintext"), entity.getField(owner.owner.sortField)));
                }
            }

            Collections.sort(filteredItems, new SuggestionComparator(owner.owner));

            // With no match, noDataResults supplies either one placeholder item or an empty list.
            if (filteredItems.size() > 0) {

                results.values = filteredItems;
                results.count = filteredItems.size();
            }
            else {

                ArrayList<SuggestionItem> noDataResultList = noDataResults();

                results.count = noDataResultList.size();
                results.values = noDataResultList;
            }

            // When a selection is pending, the current query is wrapped in a Form under the
            // control's key and registered with the cache for this data type, parent and request
            // type. Otherwise any pending selections are cancelled.
            if (owner.owner.pendingSelection) {

                ContactCache cache = dataStore;
                String dataType = ((SuggestionTextControl) owner.owner).dataType;
                String parent = ((SuggestionTextControl) owner.owner).parent;
                String type = ((SuggestionTextControl) owner.owner).requestType;
                String key = owner.owner.key;
                Form e = new Form(key, query.toString());
                cache.registerParentWithForms(dataType, parent, type, e);
            }
            else {

                owner.owner.cancelPendingSelections();
            }
        }
        else {
            // A null query shows the adapter's current items unchanged, again falling back to
            // noDataResults when that list is empty.
            if (owner.items.size() > 0) {

                results.count = owner.items.size();
                results.values = owner.items;
            }
            else {

                ArrayList<SuggestionItem> noDataResultList = noDataResults();

                results.count = noDataResultList.size();
                results.values = noDataResultList;
            }
        }
        return results;
    }

    /**
     * Publishes results to dropdown
     *
     * @param constraint
     *            - query
     * @param results
     *            - entened items if there was no filtering
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {

        // Whatever performFiltering returned replaces the adapter's list, including the empty
        // fallback. The cast relies on values always being an ArrayList of SuggestionItem.
        owner.items = (ArrayList<za.co.selvevo.connect.itt.gui.widget.controls.SuggestionItem>) results.values;

        owner.notifyDataSetChanged();
    };

    /**
     * Example: with suppressFilter set and query "abc", the list holds one item with id "no.data",
     * text and plaintext "abc", and sort value "0". A blank query or an unset suppressFilter gives
     * an empty list.
     */
    private ArrayList<SuggestionItem> noDataResults() {
        ArrayList<SuggestionItem> noDataList = new ArrayList<SuggestionItem>();
        // act as combo box - display one item in dropdown list that makes no action
        if (ViewUtils.isNotBlank(owner.query) && owner.suppressFilter) {

            SuggestionItem noDataResult = new SuggestionItem(owner.owner, "no.data", owner.query, owner.query, "0");
            noDataList.add(noDataResult);
        }
        return noDataList;
    }
}
