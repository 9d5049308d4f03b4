/*
 * Supplies a wheel with rows built from one DataReference's cached entities. loadItems queries the
 * store, wraps each entity in a ReelItem, sorts when a sortKey is set and replaces items. getView
 * then draws the row at a position using the label, value, icon and extra patterns given at
 * construction.
 */
package fnb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.cache.ContactCache;
import fnb.listitem.ReelItem;
import fnb.query.CacheResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.wheel.AbstractWheelAdapter;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * An {@link AbstractWheelAdapter} for the entities of a {@link DataReference}.
 */
public final class WheelFormAdapter extends AbstractWheelAdapter {

    private final DataReference reference;
    public final String title;
    public final String subtitle;
    private final String sortKey;
    private final LayoutInflater inflater;
    private final ContactCache dataManager;
    /**
     * A CopyOnWriteArrayList, so iterating it while loadItems replaces its contents does not throw
     * ConcurrentModificationException.
     */
    public final List<ReelItem> items;
    public final String label;
    private final String value;
    private final String icon;
    private final String extra;
    public boolean hasNext;
    public boolean hasPrevious;
    public boolean readOnly;

    public WheelFormAdapter(Activity activity,
                            DataReference reference,
                            String title,
                            String subtitle,
                            String sortKey,
                            String label,
                            String value,
                            String icon,
                            String extra) {
        this.items = new CopyOnWriteArrayList<ReelItem>();
        this.dataManager = ((FNBApp) activity.getApplication()).dataStore;
        this.inflater = LayoutInflater.from(activity);
        this.reference = reference;
        this.title = title;
        this.subtitle = subtitle;
        this.sortKey = sortKey;
        this.label = label;
        this.value = value;
        this.icon = icon;
        this.extra = extra;
        hasNext = false;
        hasPrevious = false;
        readOnly = false;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        // Returns null for -1 or any position past the end instead of throwing.
        if (position != -1 && position < items.size()) {
            view = items.get(position).getReelView(inflater,
                    parent,
                    convertView,
                    label,
                    value,
                    icon,
                    extra);
        }
        return view;
    }

    /**
     * Every call copies the three flags from the result, even when it holds no entities; a null
     * entity collection leaves the wheel empty.
     */
    @SuppressWarnings("unchecked")
    public final void loadItems() {
        final CacheResult result = dataManager.query(reference);
        final Collection<DataEntity> entities = result.entities;
        final List<ReelItem> reelItems = new ArrayList<ReelItem>();
        hasNext = result.loaded;
        hasPrevious = result.hasMore;
        readOnly = result.readOnly;
        if (entities != null) {
            for (DataEntity entity : entities) {
                reelItems.add(new ReelItem(entity));
            }
            // With a blank sortKey the cache order is kept; for example, entities returned as C,
            // A, B stay in that order.
            if (!reelItems.isEmpty() && !ViewUtils.isBlankOrNull(sortKey)) {
                Collections.sort(reelItems, new FieldComparator(sortKey));
            }
        }
        // Clearing and refilling the same list keeps the public items reference valid for callers
        // that hold it.
        items.clear();
        items.addAll(reelItems);
        // notifyDataChanged runs after the replacement so the wheel reads the new count and rows.
        notifyDataChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }
}
