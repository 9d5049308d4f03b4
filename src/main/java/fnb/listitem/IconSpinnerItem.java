/*
 * Renders an entity as an icon-and-text row using the template_listitem1i_spinner layout, bound
 * through a template element. getView reuses a row tagged with an IconSpinnerHolder or inflates a
 * new one, fills the icon and text from the entity fields named by the "iconid" and "left"
 * attributes, and stores the UI id, options and entity id as keyed tags.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class IconSpinnerItem extends BaseItem {
	private final String uiId;
	private final String options;
	private final TemplateElement template;

	public IconSpinnerItem(final DataEntity entity, final String uiId, final String options, final TemplateElement template) {
		super(entity);
		this.uiId = uiId;
		this.options = options;
		this.template = template;
	}

	@Override
	public final View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		IconSpinnerHolder holder;
		View currentView;

		// The instanceof check keeps a row built by another item type from being reused with the
		// wrong holder; such a row is replaced by a fresh inflation.
		if (convertView != null && convertView.getTag() instanceof IconSpinnerHolder) {
			currentView = convertView;
			holder = (IconSpinnerHolder) convertView.getTag();
		} else {
			currentView = inflater.inflate(R.layout.template_listitem1i_spinner, parent, false);
			currentView.setTag(holder = new IconSpinnerHolder(currentView.findViewById(R.id.listitem), (ImageView) currentView.findViewById(R.id.icon),
					(TextView) currentView.findViewById(R.id.left), (byte) 0));
		}
		// Set again on every getView call, and applyBackground later reads this field.
		background = ListBackground.LIST_CONDENSED_ROW;
		// A null template skips binding, so a reused row keeps the previous entity's icon, text
		// and listitem tags.
		if (template != null) {
			loadIcon(holder.iconView, entity.getField(template.getAttribute("iconid")));
			holder.leftText.setText(entity.getField(template.getAttribute("left")));
			holder.listItemView.setTag(R.string.UIID, uiId);
			holder.listItemView.setTag(R.string.OPTIONS, options);
			holder.listItemView.setTag(R.string.ID, entity.id);
		}
		// The UI id and entity id reach the outer view even without a template, but options are
		// stored only on the listitem child.
		currentView.setTag(R.string.UIID, uiId);
		currentView.setTag(R.string.ID, entity.id);
		// The row is enabled only when uiId is neither null nor blank.
		currentView.setEnabled(!ViewUtils.isBlankOrNull(uiId));

		return currentView;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	/**
	 * Assumes R.id.listitem in the row is a RelativeLayout; any other type makes the cast throw.
	 */
	@Override
	public final void applyBackground(final View view) {
		((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
	}
}
