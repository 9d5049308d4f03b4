package fnb.adapter;

import android.app.Activity;

import za.co.selvevo.connect.itt.entity.Template;

/**
 * An interface factory to create {@link fnb.adapter.BaseTemplateAdapter}s
 */
public interface AdapterFactory {
    /**
     * Returns an adapter for the given template; the activity supplies the inflater and the data
     * store.
     */
    public BaseTemplateAdapter create(Activity activity, Template template);
}
