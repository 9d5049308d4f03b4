/*
 * Shows a template's cached entities as list rows: reload queries the store for the template's
 * data reference, converts each entity with the factory built from the template, swaps the rows
 * into items, then notifies both the list and the registered observers. Key change callbacks lead
 * back to reload, while requestRefresh only registers the reference's parent with the store. The
 * load flags set in reload back isDataLoaded, isExhausted and isComplete.
 */
package fnb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.cache.ContactCache;
import fnb.listitem.ListItem;
import fnb.listitem.ListItemFactory;
import fnb.listitem.TemplateItemFactory2;
import fnb.query.CacheResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An {@link android.widget.Adapter} for {@code Template} data.
 */
public class TemplateAdapter extends BaseTemplateAdapter {

    private static final String TAG = TemplateAdapter.class.getSimpleName();

    private final ContactCache dataManager;
    private final LayoutInflater inflater;
    /**
     * Replaced wholesale by reload; getView, getItem and getItemId read it by position.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();
    private final ListItemFactory converter;
    private final Template template;

    /**
     * Set from the last cache result, or reset to false when there is no template.
     */
    private boolean hasData;
    private boolean hasMore;
    private boolean exhausted;

    public TemplateAdapter(Activity activity, Template template) {
        this.template = template;
        this.converter = TemplateItemFactory2.create(template);
        this.dataManager = ((FNBApp) activity.getApplication()).dataStore;
        this.inflater = LayoutInflater.from(activity);
        hasData = false;
        hasMore = false;
        exhausted = false;
    }

    /**
     * Positions at or past the end give null rather than an exception.
     */
    private ListItem getElement(final int position) {
        return items == null || position >= items.size() ? null : items.get(position);
    }

    @Override
    public final void onKeyChanged(String key) {
        // Any single key change reloads, without checking it against the data reference.
        reload();
    }

    /**
     * Reloads when one of the changed keys is the template's data reference key.
     */
    @Override
    public final void onKeysChanged(String[] keys) {
        if (keys == null || template == null) {
            return;
        }
        // Stops at the first match, so several matching keys still cause only one reload.
        for (String key : keys) {
            if (template.dataReference.key.equals(key)) {
                reload();
                return;
            }
        }
    }

    @Override
    public final int indexOfKey(final String key) {
        if (ViewUtils.isBlankOrNull(key)) return -1;
        for (final ListItem item : items) {
            if (key.equals(item.getKey())) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public final boolean isFiltered() {
        return false;
    }

    @Override
    public final boolean isExhausted() {
        return exhausted;
    }

    @Override
    public final boolean isDataLoaded() {
        return hasData;
    }

    @Override
    public final void onStart() {
        //nothing to do yet
    }

    @Override
    public final void requestRefresh() {
        if (template != null && template.dataReference != null) {
            final DataReference ref = template.dataReference;
            // Registers the parent key and kind with the store, along with the reference's
            // refreshrequesttype attribute; items are not touched here.
            dataManager.registerParent(ref.parentKey,
                    ref.parentKind,
                    ref.getAttribute("refreshrequesttype"));
        }
    }

    @Override
    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getElement(position);
    }

    @Override
    public long getItemId(final int position) {
        return getElement(position).id;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ListItem item = getElement(position);
        View view = null;

        if (item != null) {
            view = item.getView(inflater, parent, convertView);
            // Padding is saved before and restored after the background is applied, since setting
            // a background drawable can replace a view's padding with the drawable's.
            final int PADDING_LEFT = view.getPaddingLeft();
            final int PADDING_RIGHT = view.getPaddingRight();
            final int PADDING_TOP = view.getPaddingTop();
            final int PADDING_BOTTOM = view.getPaddingBottom();
            // Only the first row uses the selector background; every later row gets the plain one.
            if (position == 0) {
                item.applySelectorBackground(view);
            } else {
                item.applyBackground(view);
            }
            view.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
        }
        return view;
    }

    /**
     * With a null template the flags are cleared and the list is emptied. Otherwise each entity is
     * converted with null extra arguments, in the order the cache returns them, since no sort is
     * applied.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void reload() {
        final List<ListItem> loadedItems = new ArrayList<ListItem>();
        Collection<DataEntity> values = null;

        if (template != null) {
            final DataReference ref = template.dataReference;
            final CacheResult cacheResult = dataManager.query(ref);
            values = cacheResult.entities;
            hasData = cacheResult.loaded;
            hasMore = cacheResult.hasMore;
            exhausted = cacheResult.exhausted;
        } else {
            hasData = false;
            hasMore = false;
            exhausted = false;
        }
        if (values != null) {
            for (final DataEntity e : values) {
                loadedItems.add(converter.create(e, null, null));
            }
        }
        items.clear();
        items.addAll(loadedItems);

        // The list is told first and observers second, so an observer that reads the adapter sees
        // the new rows.
        notifyDataSetChanged();
        notifyObservers(this);
    }

    @Override
    public final boolean isComplete() {
        // True only when the data is loaded and the result reported more entries; if either flag
        // is false, this gives false.
        return hasData && hasMore;
    }

    @Override
    public final List<Form> getForms() {
        return null;
    }
}
