/*
 * Creates an IconItem for each entity. The template element given at construction is shared by all
 * items, along with the passed UI id and options.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class IconItemFactory2 implements ListItemFactory {
	private final TemplateElement template;

	public IconItemFactory2(final TemplateElement template) {
		this.template = template;
	}

	@Override
	public final BaseItem create(final DataEntity entity, final String uiId, final String options) {
		return new IconItem(entity, uiId, options, template);
	}
}
