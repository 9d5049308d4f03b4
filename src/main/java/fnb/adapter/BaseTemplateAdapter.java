/*
 * Base for list adapters driven by a template's cached data: subclasses supply loading, key lookup
 * and state queries, while the shared observers list lets callers hear about reloads through
 * notifyObservers. The section indexing is a flat stub, so a list using it sees one section and
 * every position maps to section 0.
 */
package fnb.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.entity.Form;

public abstract class BaseTemplateAdapter extends BaseAdapter implements SectionIndexer {

    public boolean active = false;

    public ArrayList<AdapterObserver> observers = new ArrayList<AdapterObserver>();

    /**
     * Calls every registered observer in list order with the given adapter; TemplateAdapter calls
     * it after reload has replaced its rows.
     */
    protected final void notifyObservers(final BaseTemplateAdapter adapter) {
        for (AdapterObserver observer : observers) {
            observer.onAdapterChanged(adapter);
        }
    }

    public abstract void onKeyChanged(final String key);

    public abstract void onKeysChanged(final String[] keys);

    public abstract int indexOfKey(final String key);

    public abstract boolean isFiltered();

    public abstract boolean isExhausted();

    public abstract boolean isDataLoaded();

    public abstract void onStart();

    public abstract void requestRefresh();

    public abstract void notifyChanged();

    @Override
    public int getPositionForSection(final int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(final int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    public abstract void reload();

    public abstract boolean isComplete();

    public abstract List<Form> getForms();

}
