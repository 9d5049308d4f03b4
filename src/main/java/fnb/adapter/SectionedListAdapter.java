/*
 * Turns a CacheResult of DataEntity records into list rows and serves them to a list with
 * fast-scroll letter sections and a filter. Rows are grouped under GroupHeaderView headers
 * according to the template's groups and default group. setResult is the entry point for new data:
 * it rebuilds the rows and the section index, then notifies the list and observers. onStart marks
 * the adapter so that a later result with an unchanged version only refreshes the views.
 * requestRefresh empties the list and asks the ContactCache to load the template's data reference
 * again.
 */
package fnb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import fnb.cache.ContactCache;
import fnb.query.CacheResult;
import fnb.filter.ItemFilter;
import fnb.listitem.GroupHeaderView;
import fnb.listitem.ListItem;
import fnb.listitem.ListItemFactory;
import fnb.listitem.TemplateItemFactory2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.Group;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class SectionedListAdapter extends BaseTemplateAdapter implements Filterable {
	
	private static final String TAG = SectionedListAdapter.class.getSimpleName();
	
	/**
	 * Rows in display order, headers included; subclasses rebuild this list, and every
	 * position-based method indexes into it directly.
	 */
	protected final List<ListItem> items = new ArrayList<ListItem>();
	
	protected final Template template;
	protected final ListItemFactory renderer;

	private final ItemFilter filter;
	private final ContactCache cache;

	private int unusedCounter = 0;
	private HashMap<String, Integer> sectionIndex;
	private String[] sections;
	
	protected boolean loading;
	protected boolean hasMore;
	private boolean failed;
	protected boolean exhausted;
	
	private long lastVersion = 0;
	
	private boolean dirty = false;

    private final LayoutInflater inflater;

    private boolean grouped;

	public SectionedListAdapter(Activity activity, Template template, boolean grouped) {
		cache = ((FNBApp) activity.getApplication()).dataStore;
        inflater = LayoutInflater.from(activity);
        this.template = template;
        renderer = TemplateItemFactory2.create(template);
        filter = new ItemFilter(this, template.findElement("rowmodelmap"));
		loading = false;
		hasMore = false;
		failed = false;
		exhausted = false;
        this.grouped = grouped;
    }

	/**
	 * Collects the uppercased first letter of each entity's non-blank "text" field and sorts them.
	 * sections keeps the duplicates, while sectionIndex records where each letter first appears.
	 * Example: the texts "bob", "Anna" and "ben" give sections [A, B, B] and sectionIndex {A=0,
	 * B=1}.
	 */
	private void buildSectionIndex(Collection<DataEntity> list) {
		sectionIndex = new HashMap<String, Integer>();
		Iterator<DataEntity> it = list.iterator();
		int count = 0;
		ArrayList<String> tmps = new ArrayList<String>();
		while (it.hasNext()) {
			DataEntity n = it.next();
			String txt = n.getField("text");
			if (ViewUtils.isNotBlank(txt))
				tmps.add(txt.substring(0, 1).toUpperCase());
		}
		Collections.sort(tmps);
		Iterator<String> it2 = tmps.iterator();
		while (it2.hasNext()) {
			String key = (String) it2.next();
			if (!sectionIndex.containsKey(key))
				sectionIndex.put(key, count);
			count++;
		}
		sections = new String[tmps.size()];
		tmps.toArray(sections);
	}

	public final void setResult(CacheResult result) {
		List<ListItem> newItems = new ArrayList<ListItem>();
		Collection<DataEntity> data = result.entities;

		// The result's loaded flag backs isDataLoaded, its exhausted flag backs isExhausted, and
		// hasMore feeds isComplete.
		loading = result.loaded;
		hasMore = result.hasMore;
		failed = result.exhausted;
		// Filled (isFiltered, isComplete) only while nothing has arrived for the parent; a parent
		// that is not marked full still offers more (isExhausted).
		exhausted = result.exhausted && !result.loaded;

		// A rebuild is skipped only after onStart has set dirty and the result carries the version
		// last shown; before onStart, every result rebuilds.
		if (dirty && lastVersion == result.version) {
			// same version as already shown, only refresh the views
			notifyDataSetChanged();
			return;
		}
		lastVersion = result.version;

		if (data != null) {

			// letter index used for the fast scroll sections
			buildSectionIndex(data);
			// Each group takes the entities whose match field equals its match value, sorts them
			// by its sort field and puts a header in front. An entity that matches several groups
			// appears in each of them, and a group with no matches gets no header.
			List<Group> groups = template.groups;
			if (groups != null) {
				if (groups.size() > 0)
					active = true;
				Iterator<Group> git = groups.iterator();
				while (git.hasNext()) {
					Group g = git.next();
					List<ListItem> newGroup = new ArrayList<ListItem>();
					Iterator<DataEntity> it1 = data.iterator();
					while (it1.hasNext()) {
						DataEntity e = it1.next();
						if (e.fieldEquals(g.matchField, g.matchValue))
							newGroup.add(renderer.create(e,	template.defaultAction, template.optionsAction));
					}
					if (!newGroup.isEmpty()) {
						Collections.sort(newGroup, new FieldComparator(g.sortField));
						newItems.add(new GroupHeaderView(g.title, g.subtitle));
						newItems.addAll(newGroup);
					}
				}
			}

			// The default group collects the entities that match none of the defined groups,
			// sorted by its sort field; its header is added only when it has a title or subtitle.
			Group d = template.defaultGroup;
			if (d != null) {
				Iterator<DataEntity> it2 = data.iterator();
				List<ListItem> newGrp = new ArrayList<ListItem>();
				outer:
				while (it2.hasNext()) {
					DataEntity e = it2.next();
					if (groups != null) {
						// items in one of the defined groups are already listed there;
						// the rest go to the default group.
						for (Group g : groups) {
							if (e.fieldEquals(g.matchField, g.matchValue))
								continue outer;
						}
					}
					newGrp.add(renderer.create(e, template.defaultAction, template.optionsAction));
				}
				if (!newGrp.isEmpty()) {
					Collections.sort(newGrp, new FieldComparator(d.sortField));
					if (!ViewUtils.isBlankOrNull(d.title)
							|| !ViewUtils.isBlankOrNull(d.subtitle)) {
						active = true;
						newItems.add(new GroupHeaderView(d.title, d.subtitle));
					}
					newItems.addAll(newGrp);
				}
			}

			// With no groups at all, the rows keep the order of the result's entities, unsorted.
			if ((groups == null || groups.size() == 0) && d == null) {
				// no groups at all: list every item without a header
				List<ListItem> newGrp = new ArrayList<ListItem>();
				Iterator<DataEntity> it2 = data.iterator();
				while (it2.hasNext()) {
					DataEntity e = it2.next();
					newGrp.add(renderer.create(e, template.defaultAction, template.optionsAction));
				}
				if (!newGrp.isEmpty())
					newItems.addAll(newGrp);
			}
		}
        // A null entity collection leaves newItems empty, so the list is cleared.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        notifyObservers(this);
    }

    @Override
	public final void onKeyChanged(String key) {
		// getFilter can be overridden, so a subclass that returns another filter receives the key
		// here instead of the ItemFilter.
		Filter filter = getFilter();
        if (filter != null)
            filter.filter(key);
	}

	@Override
	public final void onKeysChanged(String[] keys) {
		// Refilters with an empty key only when one of the changed keys is this template's data
		// reference key; all other keys are ignored.
		if (keys != null && template != null && template.dataReference != null) {
			for (String s : keys) {
				if (template.dataReference.key.equals(s)) {
					onKeyChanged("");
					return;
				}
			}
		}

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * find the index position of an item identified by key.
	 */
	@Override
	public final int indexOfKey(String key) {
		if (!ViewUtils.isBlankOrNull(key)) {
			for (ListItem item : items)
				if (key.equals(item.getKey()))
					return items.indexOf(item);
		}
		return -1;
	}

    @Override
	public final void requestRefresh() {
		if (template != null) {
			// Clearing the rows and setting loading to false makes isDataLoaded report false until
			// the next setResult. The cache is then asked to register the parent with the data
			// reference's key and source and the template's refresh request type.
			items.clear();
			loading = false;
			notifyDataSetChanged();
			cache.registerParent(template.dataReference.key,	template.dataReference.source, template.getElementValue("data","refreshrequesttype", null));
		}
	}

	@Override
	public final void notifyChanged() {
		notifyDataSetChanged();
	}
	
	@Override
	public final boolean isFiltered() {
		return exhausted;
	}
	
	@Override
	public final boolean isExhausted() {
		return failed;
	}

	@Override
	public boolean isDataLoaded() {
		return loading;
	}

	@Override
	public final void onStart() {
		dirty = true;
	}

	public final CacheResult getCacheResult() {
		DataReference ref = template.dataReference;
		return cache.query(ref);
	}
	
	@Override
	public final void reload() {
		this.onKeyChanged("");
	}

	@Override
	public final boolean isComplete() {
		// Reads as (loading && hasMore) || exhausted. It is true when the loaded data still has
		// more, or when a result was exhausted with nothing loaded.
		return loading && hasMore || exhausted;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Positions past the last section clamp to the last one. Example: with sections [A, A, B],
	 * section 1 maps to the first row starting with A and section 5 to the first row starting with B.
	 */
	@Override
	public int getPositionForSection(int pos) {
		// The loop finds the first row whose entity text starts with the letter; when no row
		// matches, sectionIndex gives the letter's first position in the sorted letter list
		// instead.
		String key = pos < sections.length ? sections[pos] : sections[sections.length - 1];
		for (int i = 0; i < items.size(); i++) {
			DataEntity e = items.get(i).getEntity();
			if (e != null) {
				String txt = e.getField("text");
				if (ViewUtils.isNotBlank(txt) && key.equals(txt.substring(0, 1).toUpperCase()))
					return i;
			}
		}
		return (Integer) sectionIndex.get(key);
	}

	@Override
	public int getSectionForPosition(int pos) {
		// Sections are not mapped back; the position is returned unchanged.
		return pos;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		ListItem li = items.get(pos);
		if (li != null) {
			view = li.getView(inflater, parent, convertView);

            // Applying a background can replace the view's padding with the drawable's, so the
            // padding is saved first and restored afterwards. The first row gets the selector
            // background unless it is a header; every other row gets its own background.
            int l = view.getPaddingLeft();
            int r = view.getPaddingRight();
            int t = view.getPaddingTop();
            int b = view.getPaddingBottom();
            if(pos == 0 && !(li instanceof GroupHeaderView)) {
                li.applySelectorBackground(view);
            }
            else {
                li.applyBackground(view);
            }

            view.setPadding(l, t, r, b);
        }
        return view;
    }

	@Override
	public boolean isEnabled(int pos) {
		// Each row decides for itself whether it can be clicked.
		return items.get(pos).isSelectable();
	}

	@Override
	public final List<Form> getForms() {
		// Builds one Form, with the entity id and "true", for each row whose entity has "checked"
		// equal to "true"; rows without an entity are skipped.
		List<Form> forms = new ArrayList<Form>();
		for (ListItem li : items) {
			DataEntity e = li.getEntity();
			if (e != null) {
				String checked = e.getField("checked");
				if ("true".equals(checked)) 
					forms.add(new Form(e.id, "true"));
			}
		}
		return forms;
	}

}
