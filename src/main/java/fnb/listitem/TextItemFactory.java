/*
 * Produces a TextItem for each entity. Every item shares the template element given at
 * construction and gets the passed UI id and options.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class TextItemFactory implements ListItemFactory {
	private final TemplateElement template;

	public TextItemFactory(final TemplateElement paramTemplate) {
		this.template = paramTemplate;
	}

	@Override
	public final BaseItem create(final DataEntity entity, final String uiId, final String options) {
		return new TextItem(entity, uiId, options, template);
	}
}
