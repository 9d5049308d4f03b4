/*
 * Returns a new TextSpinnerItem for each entity. The factory passes the template element it
 * received at construction with the given UI id and options.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class TextSpinnerItemFactory implements ListItemFactory {
	private final TemplateElement template;

	public TextSpinnerItemFactory(final TemplateElement template) {
		this.template = template;
	}

	@Override
	public final BaseItem create(final DataEntity entity, final String uiId, final String options) {
		return new TextSpinnerItem(entity, uiId, options, template);
	}
}
