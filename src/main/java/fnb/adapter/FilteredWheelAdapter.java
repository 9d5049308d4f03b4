package fnb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.cache.ContactCache;
import fnb.listitem.SelectorItem;
import fnb.query.CacheResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.wheel.AbstractWheelAdapter;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Adapts a list of {@link DataEntity} objects, filtered by a {@link FilterSpec}, to a wheel.
 */
public class FilteredWheelAdapter extends AbstractWheelAdapter {

    private static final String TAG = FilteredWheelAdapter.class.getSimpleName();

    /**
     * The underlying store of this {@link FilteredWheelAdapter}.
     */
    private final ContactCache dataManager;
    /**
     * The inflater of this {@link FilteredWheelAdapter}.
     */
    private final LayoutInflater inflater;
    /**
     * The sortKey of the items to sort this {@link FilteredWheelAdapter}.
     */
    private final String sortKey;
    /**
     * The filter applied to the entities of this {@link FilteredWheelAdapter}.
     */
    private final FilterSpec filterSpec;
    /**
     * The {@code DataReference} whose entities this {@link FilteredWheelAdapter} shows.
     */
    public final DataReference reference;
    /**
     * The master template of this {@link FilteredWheelAdapter}.
     */
    private final Template template;
    /**
     * The name of this {@link FilteredWheelAdapter}.
     */
    private final String name;
    /**
     * The value or pattern to use to obtain the primary text of the view()
     */
    public final String title;
    /**
     * The value or pattern to use to obtain the secondary text of the view()
     */
    public final String subtitle;
    /**
     * The value or pattern to use to obtain the data of the view()
     */
    private final String value;
    /**
     * Further values passed to the item views.
     */
    private final String extraA;
    private final String extraB;
    /**
     * The value or pattern to use to obtain the label text of the view()
     */
    public final String label;
    /**
     * The {@link SelectorItem}s for data presentation, along with various flags for state-handling
     */
    public final List<SelectorItem> items = new CopyOnWriteArrayList<SelectorItem>();
    public boolean hasNext;
    public boolean hasPrevious;
    public boolean readOnly;
    /**
     * keyFilter and typeFilter are read only inside loadItems, so set them before calling it.
     */
    public String keyFilter;
    public String typeFilter;

    public FilteredWheelAdapter(final String name,
                                final Activity activity,
                                final Template template,
                                final FilterSpec filterSpec,
                                final DataReference reference,
                                final String title,
                                final String subtitle,
                                final String sortKey,
                                final String label,
                                final String value,
                                final String extraA,
                                final String extraB) {
        this.name = name;
        this.template = template;
        this.dataManager = ((FNBApp) activity.getApplication()).dataStore;
        this.inflater = LayoutInflater.from(activity);
        this.filterSpec = filterSpec;
        this.reference = reference;
        this.title = title;
        this.subtitle = subtitle;
        this.sortKey = sortKey;
        this.label = label;
        this.value = value;
        this.extraA = extraA;
        this.extraB = extraB;
        hasNext = false;
        hasPrevious = false;
        readOnly = false;
    }


    /**
     * Two nulls are equal, a single null is unequal to anything, and otherwise String.equals
     * decides. For example, (null, null) gives true and ("a", null) gives false.
     */
    public static boolean equalsNullable(final String a, final String b) {
        boolean result = true;
        if (a == null && b == null) {
            // both value are null, they are equals
        } else if (a != null && b != null) {
            // both are not null, compare by equal
            result = a.equals(b);
        } else {
            // not all of them are null
            result = false;
        }
        return result;
    }

    public final int indexOfKey(final String key) {
        if (ViewUtils.isBlankOrNull(key)) return -1;
        // Returns the first item with a matching key; an item with a null key never matches.
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final View getView(final int position,
                              final View convertView,
                              final ViewGroup parent) {
        View view = null;
        // Returns null for -1 or for a position past the end.
        if (position != -1 && position < items.size()) {
            view = items.get(position).getSelectorView(inflater, parent, convertView, label, value, extraA, extraB);
        }
        return view;
    }

    /**
     * Returns the item at {@code position}, or null if it is out of range.
     */
    public final Object getItemAt(final int position) {
        // Returns null instead of throwing when the position is -1 or past the end.
        Object result = null;
        if (position != -1 && position < items.size()) {
            result = items.get(position);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public final void loadItems() {
        final List<SelectorItem> selectorItems = new ArrayList<SelectorItem>();
        final CacheResult result = dataManager.query(reference);
        final Collection<DataEntity> entities = result.entities;
        // The flags are copied as hasNext from loaded and hasPrevious from hasMore, even when
        // there are no entities.
        hasNext = result.loaded;
        hasPrevious = result.hasMore;
        readOnly = result.readOnly;
        if (entities != null) {
            final List<DataEntity> list = new ArrayList<DataEntity>();
            for (final DataEntity e : entities) {
                // A null filterSpec keeps every entity. Each of the three checks applies only when
                // both its field name and its value are non-blank. Example: keyField "k"="1" with
                // typeField "t" and typeFilter "x" keeps {k:1,t:y} and drops {k:1,t:x} and {k:2}.
                if (filterSpec != null) {
                    final boolean keyLoaded = !ViewUtils.isBlankOrNull(filterSpec.keyField)
                            && !ViewUtils.isBlankOrNull(filterSpec.keyValue);
                    final boolean typeLoaded = !ViewUtils.isBlankOrNull(filterSpec.typeField)
                            && !ViewUtils.isBlankOrNull(typeFilter);
                    final boolean filterLoaded = !ViewUtils.isBlankOrNull(filterSpec.filterField)
                            && !ViewUtils.isBlankOrNull(keyFilter);
                    boolean passed = true;
                    if (keyLoaded) {
                        final String fieldValue = e.getField(filterSpec.keyField);
                        // An entity without the key field is dropped.
                        passed = fieldValue != null && fieldValue.equals(filterSpec.keyValue);
                    }
                    if (passed && typeLoaded) {
                        // An entity without the type field is kept.
                        final String fieldValue = e.getField(filterSpec.typeField);
                        // entities whose type equals the type filter are left out
                        passed = !(fieldValue != null && fieldValue.equals(typeFilter));
                    }
                    if (passed && filterLoaded) {
                        final String fieldValue = e.getField(filterSpec.filterField);
                        // An entity without the filter field is dropped.
                        passed = fieldValue != null && fieldValue.equals(keyFilter);
                    }
                    if (!passed) continue;
                }
                list.add(e);
            }
            for (final DataEntity e : list) {
                selectorItems.add(new SelectorItem(e));
            }

            // Sorted only when a sort key is given; otherwise the filtered order from the cache is
            // kept.
            if (!selectorItems.isEmpty() && !ViewUtils.isBlankOrNull(sortKey)) {
                Collections.sort(selectorItems, new FieldComparator(sortKey));
            }
        }
        // Separate copy-on-write writes, so a reader may briefly see an empty list.
        items.clear();
        items.addAll(selectorItems);
        notifyDataChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

}
