/*
 * Shows one entity as a list row with an icon and one text, bound through a template element.
 * getView recycles or inflates the row, fills it from the entity fields named by the template's
 * "iconid" and "left" attributes, and tags it with the UI id, options and entity id.
 * applyBackground then paints the background that getView chose.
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

public final class IconItem extends BaseItem {
	private final String uiId;
	private final String options;
	private final TemplateElement template;

	public IconItem(final DataEntity entity, final String uiId, final String options,
					final TemplateElement template) {
		super(entity);
		this.uiId = uiId;
		this.options = options;
		this.template = template;
	}

	@Override
	public final View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		IconItemHolder holder;
		View currentView;

		// A recycled row is reused only when its tag holds an IconItemHolder; a row left by
		// another item type is dropped and a new one is inflated.
		if (convertView != null && convertView.getTag() instanceof IconItemHolder) {
			currentView = convertView;
			holder = (IconItemHolder) convertView.getTag();
		} else {
			currentView = inflater.inflate(R.layout.template_listitem1i, parent, false);
			currentView.setTag(holder = new IconItemHolder(currentView.findViewById(R.id.listitem), (ImageView) currentView.findViewById(R.id.icon),
					(TextView) currentView.findViewById(R.id.left), (byte) 0));
		}
		// Reassigned on each call, and applyBackground uses whatever value was last stored here.
		background = ListBackground.LIST_CONDENSED_ROW;
		// With no template nothing is bound, so a recycled row keeps the icon, text and inner tags
		// of the entity it last showed.
		if (template != null) {
			loadIcon(holder.iconView, entity.getField(template.getAttribute("iconid")));
			holder.leftText.setText(entity.getField(template.getAttribute("left")));
			holder.listItemView.setTag(R.string.UIID, uiId);
			holder.listItemView.setTag(R.string.OPTIONS, options);
			holder.listItemView.setTag(R.string.ID, entity.id);
		}
		// These tags are set on the outer view whether or not a template exists, while options are
		// set only on the inner listitem view.
		currentView.setTag(R.string.UIID, uiId);
		currentView.setTag(R.string.ID, entity.id);
		// A null or blank uiId leaves the row disabled.
		currentView.setEnabled(!ViewUtils.isBlankOrNull(uiId));

		return currentView;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	/**
	 * The R.id.listitem view in the given row must be a RelativeLayout, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public final void applyBackground(final View view) {
		((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
	}
}
