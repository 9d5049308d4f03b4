/*
 * Creates a new SectionedListAdapter with grouping turned on for each activity and template it is
 * given.
 */
package fnb.adapter;

import android.app.Activity;

import za.co.selvevo.connect.itt.entity.Template;

public final class DefaultListAdapterFactory implements AdapterFactory {

	@Override
	public final BaseTemplateAdapter create(Activity activity, Template template) {
		return new SectionedListAdapter(activity, template, true);
	}

}
