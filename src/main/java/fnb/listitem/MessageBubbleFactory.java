/*
 * Builds a MessageBubble for each entity handed to it by the list, giving every bubble the same
 * template element and checkbox setting.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

/**
 * <p>
 * Factory creating message bubbles for a template element.
 * </p>
 */
public final class MessageBubbleFactory implements ListItemFactory {
	private final Template.TemplateElement templateElement;
	private final boolean showCheckbox;

	public MessageBubbleFactory(Template.TemplateElement templateElement, boolean showCheckbox) {
		this.templateElement = templateElement;
		this.showCheckbox = showCheckbox;
	}

	@Override
	public final BaseItem create(DataEntity dataEntity, String uiid, String options) {
		return new MessageBubble(dataEntity, uiid, options, templateElement, showCheckbox);
	}
}
