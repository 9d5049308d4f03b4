/*
 * Builds a TemplateAdapter for each requested activity and template, so callers holding an
 * AdapterFactory get template-driven lists.
 */
package fnb.adapter;

import android.app.Activity;

import za.co.selvevo.connect.itt.entity.Template;

public final class TemplateAdapterFactory implements AdapterFactory {
    @Override
    public final BaseTemplateAdapter create(final Activity activity,
                                            final Template template) {
        return new TemplateAdapter(activity, template);
    }
}
