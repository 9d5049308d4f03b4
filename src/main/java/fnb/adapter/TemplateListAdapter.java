/*
 * Extends the sectioned list with a T9 search filter and an optional fixed header row built from
 * the template's "connectnumberinfo" element. The cached entities are exposed through getItems,
 * and filter results come back through showResults, which rebuilds the rows and posts a match or
 * no-match event. While no query is active and the header exists, every position is shifted by one
 * so that position 0 is the header; an active query hides the header.
 */
package fnb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import fnb.cache.ContactCache;
import fnb.query.CacheResult;
import fnb.filter.ResultSink;
import fnb.filter.T9Filter;
import fnb.listitem.GroupHeaderView;
import fnb.listitem.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.Group;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TemplateListAdapter extends SectionedListAdapter implements ResultSink {

    private static final String TAG = TemplateListAdapter.class.getSimpleName();

    private final ContactCache cache;
    private final T9Filter filter2;
    private final Activity activity;
    private boolean filterActive = false;
    private final View headerView;

    public TemplateListAdapter(Activity activity, Template template) {
        super(activity, template, false);
        this.activity = activity;
        // Holds the same dataStore as the superclass, which keeps its own reference private.
        cache = ((FNBApp) activity.getApplication()).dataStore;
        filter2 = new T9Filter(this, template.findElement("rowmodelmap"));
        if (template.findElement("connectnumberinfo") != null) {
            // The header is built once here and made disabled, not clickable and not focusable, so
            // it does not respond like a row.
            headerView = activity.getLayoutInflater().inflate(R.layout.contacts_myconnect, null);
            ImageView iconView = (ImageView) headerView.findViewById(R.id.icon);
            TextView topleft = (TextView) headerView.findViewById(R.id.topleft);
            TextView bottomleft = (TextView) headerView.findViewById(R.id.bottomleft);

            FNBApp fnbApp = (FNBApp) activity.getApplicationContext();
            String iconId = template.getElementValue("connectnumberinfo", "iconid", null);
            // If no bitmap loads for the configured icon id, the default contacts icon is used
            // instead.
            Bitmap bitmap = fnbApp.serviceManager.loadBitmap(iconId, activity);
            if (bitmap == null)
                iconView.setImageResource(R.drawable.ui_contacts_list_default_icon);
            else
                iconView.setImageBitmap(bitmap);

            topleft.setText(template.getElementValue("connectnumberinfo", "label", ""));
            bottomleft.setText(template.getElementValue("connectnumberinfo", "number", ""));

            headerView.setClickable(false);
            headerView.setFocusable(false);
            headerView.setEnabled(false);
        }
        else {
            headerView = null;
        }
    }

    /**
     * Unlike the superclass view, every row here gets the plain background, the first row
     * included. Padding is saved and restored because applying a background can replace it.
     */
    private View getRowView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        ListItem li = items.get(pos);
        if(li != null) {
            view = li.getView(LayoutInflater.from(activity), parent, convertView);

            int l = view.getPaddingLeft();
            int r = view.getPaddingRight();
            int t = view.getPaddingTop();
            int b = view.getPaddingBottom();

            li.applyBackground(view);

            view.setPadding(l, t, r, b);

        }
        return view;
    }

    /**
     * Groups rows the same way as SectionedListAdapter.setResult, with three differences: the
     * default group never sets the active flag, the section index is not rebuilt, and without
     * groups the rows are sorted by name with NameComparator.
     */
    private synchronized void rebuildRows(List<DataEntity> data) {
        List<ListItem> newItems = new ArrayList<ListItem>();

        List<Group> groups = template.groups;
        if (groups != null) {
            Iterator<Group> git = groups.iterator();
            while (git.hasNext()) {
                Group g = git.next();
                List<ListItem> newGroup = new ArrayList<ListItem>();
                Iterator<DataEntity> it1 = data.iterator();
                while (it1.hasNext()) {
                    DataEntity e = it1.next();
                    if (e.fieldEquals(g.matchField, g.matchValue))
                        newGroup.add(renderer.create(e, template.defaultAction, template.optionsAction));
                }
                if (!newGroup.isEmpty()) {
                    Collections.sort(newGroup, new FieldComparator(g.sortField));
                    newItems.add(new GroupHeaderView(g.title, g.subtitle));
                    newItems.addAll(newGroup);
                }
            }
        }

        Group d = template.defaultGroup;
        if (d != null) {
            Iterator<DataEntity> it2 = data.iterator();
            List<ListItem> newGrp = new ArrayList<ListItem>();
            DataEntity e;
            outer:
            while (it2.hasNext()) {
                e = it2.next();
                if (groups != null) {
                    // items belonging to one of the groups are already listed there
                    for (Group g : groups) {
                        if (e.fieldEquals(g.matchField, g.matchValue))
                            continue outer;
                    }
                }
                newGrp.add(renderer.create(e, template.defaultAction, template.optionsAction));
            }
            if (!newGrp.isEmpty()) {
                Collections.sort(newGrp, new FieldComparator(d.sortField));
                if (!ViewUtils.isBlankOrNull(d.title) || !ViewUtils.isBlankOrNull(d.subtitle))
                    newItems.add(new GroupHeaderView(d.title, d.subtitle));
                newItems.addAll(newGrp);
            }
        }
	
	    if ((groups == null || groups.size() == 0) && d == null) {
	        List<ListItem> defGroup = new ArrayList<ListItem>();
            Iterator<DataEntity> it2 = data.iterator();
            while (it2.hasNext()) {
                DataEntity e = it2.next();
                defGroup.add(renderer.create(e, template.defaultAction, template.optionsAction));
            }
            // Without groups the rows are sorted by entity name.
            Collections.sort(defGroup, new NameComparator());
            newItems.addAll(defGroup);
        }

        items.clear();
        items.addAll(newItems);

        EventBus eventBus = EventBus.getInstance();
        // Listeners learn through the EventBus whether the rebuild produced any rows; an empty
        // result posts CT_NO_MATCH.
        if (newItems.size() <= 0)
            eventBus.post(new Event(EventType.CT_NO_MATCH));
        else
            eventBus.post(new Event(EventType.CT_FOUND_MATCH));

        // Marks the data as loaded with nothing more to fetch, so isDataLoaded is true, isFiltered
        // is false and isComplete is false.
        loading = true;
        hasMore = false;
        exhausted = false;
        notifyDataSetChanged();
    }

    @Override
    public final List<DataEntity> getItems() {
        // Returns a fresh copy of the cached entities for the data reference, or an empty list
        // when the template has none.
        List<DataEntity> items = new ArrayList<DataEntity>();
        DataReference ref = template.dataReference;
        if (ref != null) {
            CacheResult result = cache.query(ref);
            if (result.entities != null)
                items.addAll(result.entities);
        }
        return items;
    }

    @Override
    public final synchronized void showResults(List<DataEntity> list, String query) {
        // A non-blank query hides the header row until an empty query arrives.
        filterActive = !ViewUtils.isBlankOrNull(query);
        rebuildRows(list);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Example: with the header shown and three rows, the count is 4.
        return (!filterActive && headerView != null) ? items.size() + 1 : items.size();
    }

    @Override
    public Filter getFilter() {
        // This replaces the superclass ItemFilter, so the superclass's onKeyChanged and reload run
        // the T9Filter.
        return filter2;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to null while the header is shown; in that state, position 2 maps to the
        // second row.
        return filterActive
                ? items.get(position)
                : headerView == null
                    ? items.get(position)
                    : (position == 0 ? null : items.get(position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header view is returned as it is for position 0, and the recycled view is ignored.
        return !filterActive && headerView != null && position == 0
                ? headerView
                : !filterActive && headerView != null
                    ? getRowView(position - 1, convertView, parent)
                    : getRowView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // The header position is never enabled; every other position is shifted back by one before
        // the superclass is asked.
        return !filterActive && headerView != null && position == 0
                ? false
                : !filterActive && headerView != null
                    ? super.isEnabled(position - 1)
                    : super.isEnabled(position);
    }
}
