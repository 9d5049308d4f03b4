/*
 * Fills a spinner-style list from the cache: loadItems queries the store for one DataReference,
 * converts each entity through the ListItemFactory, sorts the results on sortKey and swaps them
 * into items, which getCount, getItem and both view methods read by position. The public labelText
 * and labelWidth fields shape how getView draws the closed row. onIconChanged starts a fresh load
 * when a shown entity uses a refreshed icon.
 */
package fnb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fnb.cache.ContactCache;
import fnb.listitem.IconSpinnerItem;
import fnb.listitem.ListItem;
import fnb.listitem.ListItemFactory;
import fnb.listitem.TextSpinnerItem;
import fnb.query.CacheResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An {@link android.widget.Adapter} for the entities of a {@link DataReference}.
 */
public class ElementListAdapter extends BaseAdapter {

    private static final String TAG = ElementListAdapter.class.getSimpleName();

    private final ContactCache dataManager;
    protected final ListItemFactory converter;
    protected final List<ListItem> items = new ArrayList<ListItem>();
    private final LayoutInflater inflater;
    private final DataReference reference;
    private final String sortKey;
    /**
     * Cache version of the last rebuild; while it matches the result's version, loadItems leaves
     * the list as it is.
     */
    private long lastVersion = 0;
    private boolean loaded = false;
    public String hint;
    /**
     * -1 means the label keeps its layout width; any other value is applied in getView.
     */
    public int labelWidth = -1;
    public String labelText;
    protected boolean hasNext;
    protected boolean hasPrevious;
    protected boolean readOnly;

    public ElementListAdapter(Activity activity, ListItemFactory converter, DataReference reference, String sortKey) {
        this.dataManager = ((FNBApp) activity.getApplication()).dataStore;
        this.reference = reference;
        this.sortKey = sortKey;
        this.inflater = LayoutInflater.from(activity);
        this.converter = converter;
        hasNext = false;
        hasPrevious = false;
        readOnly = false;

    }

    /**
     * When the query returns no entities the call does nothing, and items and the flags keep their
     * previous values. Otherwise the flags are copied from the result first, and the list is
     * rebuilt only when loaded is false or result.version differs from lastVersion; for example, a
     * call that sees version 7 right after one that stored 7 leaves items untouched.
     */
    @SuppressWarnings("unchecked")
    public final void loadItems() {
        final CacheResult result = dataManager.query(reference);
        if (result.entities != null) {
            final List<ListItem> loadedItems = new ArrayList<ListItem>();
            final Collection<DataEntity> values = result.entities;
            hasNext = result.loaded;
            hasPrevious = result.hasMore;
            readOnly = result.readOnly;
            if (!loaded || lastVersion != result.version) {
                lastVersion = result.version;
                if (values != null) {
                    List<ListItem> tempList = new ArrayList<ListItem>();
                    for (final DataEntity e : values) {
                        // Each entity is converted with empty strings for the factory's two extra
                        // arguments.
                        tempList.add(converter.create(e, "", ""));
                    }
                    // Sorting is done on the temporary list so items is only ever replaced with
                    // the sorted result.
                    Collections.sort(tempList, new FieldComparator(sortKey));
                    if (!tempList.isEmpty()) {
                        loadedItems.addAll(tempList);
                    }
                }
                items.clear();
                items.addAll(loadedItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A new {@link DataEntity} has arrived; invalidate the list.
     */
    public final void onKeyChanged(final String key) {
        indexOfKey(key);
        notifyDataSetInvalidated();
    }

    /**
     * An icon has been refreshed; reload the list if an item uses it.
     */
    public final void onIconChanged(final String iconId) {
        // Blank ids return at once; otherwise one matching item is enough to reload, and the loop
        // stops there.
        if (ViewUtils.isBlankOrNull(iconId)) return;
        for (final ListItem item : items) {
            if (iconId == null || item == null) continue;
            final DataEntity e = item.getEntity();
            if (e != null && iconId.equals(e.getField("iconid"))) {
                loadItems();
                return;
            }
        }
    }

    /**
     * Returns the index of the {@link ListItem} with the given key in the {@code items} list, or -1.
     */
    public final int indexOfKey(final String key) {
        // Scans items in order and returns the position of the first item whose key equals key; a
        // blank or null key gives -1 without scanning. For example, keys "a" and "b" with key "b"
        // give 1.
        if (ViewUtils.isBlankOrNull(key)) return -1;
        for (final ListItem item : items) {
            if (key.equals(item.getKey())) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(final int position,
                                final View convertView,
                                final ViewGroup parent) {
        final ListItem item = items.get(position);
        View view = item.getView(inflater, parent, convertView);
        // The drop-down row gets a white selector background, unlike the transparent closed row
        // drawn by getView.
        view.setBackgroundResource(R.drawable.listitem_selector_plain_white);
        view.setEnabled(true);
        // A list screen's row hands its own taps to the screen; here the spinner takes them.
        view.setClickable(false);
        // The position is stored under R.string.ID so code holding only the view can find its
        // item.
        view.setTag(R.string.ID, position);
        return view;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        final ListItem item = items.get(position);
        View view = item.getView(inflater, parent, convertView);
        view.setBackgroundResource(R.color.transparent);
        view.setEnabled(true);
        view.setClickable(false);
        view.setTag(R.string.ID, position);
        // A non-blank labelText replaces the item's own label text, and for icon items the icon is
        // also hidden. The label is then forced visible.
        if (!ViewUtils.isBlankOrNull(labelText)) {
            if (item instanceof TextSpinnerItem) {
                ((TextView) view.findViewById(R.id.label)).setText(labelText);
            }
            if (item instanceof IconSpinnerItem) {
                ((TextView) view.findViewById(R.id.label)).setText(labelText);
                ((ImageView) view.findViewById(R.id.icon)).setVisibility(View.GONE);
            }
            if (labelWidth != -1) ((TextView) view.findViewById(R.id.label)).setWidth(labelWidth);
            ((TextView) view.findViewById(R.id.label)).setVisibility(View.VISIBLE);
        }
        return view;
    }

}
