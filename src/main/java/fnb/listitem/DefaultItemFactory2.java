/*
 * Builds an ImageIconsItem for each entity. Every item gets the template element passed in at
 * construction and a checkable value.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class DefaultItemFactory2 implements ListItemFactory {
	private final TemplateElement flag;
	private final boolean checkable;

	public DefaultItemFactory2(final TemplateElement paramFlag) {
		flag = paramFlag;
		// Fixed at true, and no constructor sets it, so every item this factory creates receives
		// true.
		checkable = true;
	}

	@Override
	public final BaseItem create(final DataEntity entity, final String uiId, final String options) {
		return new ImageIconsItem(entity, uiId, options, flag, checkable);
	}
}
