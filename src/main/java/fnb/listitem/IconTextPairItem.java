/*
 * Draws an entity as a row with an icon, a left text and a right text from the template_listitem2i
 * layout. getView recycles a row tagged with an IconViewHolder or inflates one, then binds the
 * icon and both texts from the entity fields named by the template's "iconid", "left" and "right"
 * attributes. Unlike the condensed rows, it selects the LISTITEM_SELECTOR background, which
 * applyBackground applies to the listitem view.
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

public final class IconTextPairItem extends BaseItem {
	private final String uiId;
	private final String options;
	private final TemplateElement template;

	public IconTextPairItem(final DataEntity entity, final String uiId, final String options,
							final TemplateElement template) {
		super(entity);
		this.uiId = uiId;
		this.options = options;
		this.template = template;
	}

	@Override
	public final View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		IconViewHolder holder;
		View currentView;

		// A row is reused only if its tag holds an IconViewHolder; any other convertView is
		// ignored and a new row is inflated.
		if (convertView != null && convertView.getTag() instanceof IconViewHolder) {
			currentView = convertView;
			holder = (IconViewHolder) convertView.getTag();
		} else {
			currentView = inflater.inflate(R.layout.template_listitem2i, parent, false);
			currentView.setTag(holder = new IconViewHolder(currentView.findViewById(R.id.listitem), (ImageView) currentView.findViewById(R.id.icon), (TextView) currentView.findViewById(R.id.left),
					(TextView) currentView.findViewById(R.id.right)));
		}
		// Overwritten on each call, and this is the value applyBackground paints.
		background = ListBackground.LISTITEM_SELECTOR;
		// Without a template, a recycled row keeps the icon, both texts and the root tags of the
		// entity it showed before.
		if (template != null) {
			loadIcon(holder.icon, entity.getField(template.getAttribute("iconid")));
			holder.leftText.setText(entity.getField(template.getAttribute("left")));
			holder.rightText.setText(entity.getField(template.getAttribute("right")));
			holder.root.setTag(R.string.UIID, uiId);
			holder.root.setTag(R.string.OPTIONS, options);
			holder.root.setTag(R.string.ID, entity.id);
		}
		// These tags are applied to the outer view regardless of the template, while the options
		// tag is written only to holder.root.
		currentView.setTag(R.string.UIID, uiId);
		currentView.setTag(R.string.ID, entity.id);
		// A null or blank uiId disables the row.
		currentView.setEnabled(!ViewUtils.isBlankOrNull(uiId));

		return currentView;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	/**
	 * Throws ClassCastException unless R.id.listitem in the given row is a RelativeLayout.
	 */
	@Override
	public final void applyBackground(final View view) {
		((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
	}
}
