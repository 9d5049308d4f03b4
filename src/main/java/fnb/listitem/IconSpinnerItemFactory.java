/*
 * Makes an IconSpinnerItem for each entity, passing the one template element held since
 * construction together with the given UI id and options.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class IconSpinnerItemFactory implements ListItemFactory {
	private final TemplateElement template;

	public IconSpinnerItemFactory(final TemplateElement template) {
		this.template = template;
	}

	@Override
	public final BaseItem create(final DataEntity entity, final String uiId, final String options) {
		return new IconSpinnerItem(entity, uiId, options, template);
	}
}
