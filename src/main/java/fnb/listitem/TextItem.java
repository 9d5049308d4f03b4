/*
 * Presents an entity as a single-text row from the template_listitem1 layout. getView recycles a
 * row tagged with a TextItemHolder or inflates one, sets the text from the entity field named by
 * the template's "left" attribute, and tags the row with the UI id, options and entity id.
 * applyBackground paints the condensed-row background on the listitem view.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class TextItem extends BaseItem {
	private final String uiId;
	private final String options;
	private final TemplateElement template;

	public TextItem(final DataEntity entity, final String uiId, final String options,
					final TemplateElement template) {
		super(entity);
		this.uiId = uiId;
		this.options = options;
		this.template = template;
	}

	@Override
	public final View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		TextItemHolder holder;
		View currentView;

		// Only a convertView whose tag is a TextItemHolder is reused; anything else leads to a new
		// inflation.
		if (convertView != null && convertView.getTag() instanceof TextItemHolder) {
			currentView = convertView;
			holder = (TextItemHolder) convertView.getTag();
		} else {
			currentView = inflater.inflate(R.layout.template_listitem1, parent, false);
			currentView.setTag(holder = new TextItemHolder(currentView.findViewById(R.id.listitem), (TextView) currentView.findViewById(R.id.left), (byte) 0));
		}
		// Set on each call, and applyBackground reads this field.
		background = ListBackground.LIST_CONDENSED_ROW;
		// With no template the text and inner tags are untouched, so a recycled row still shows
		// the previous entity.
		if (template != null) {
			holder.leftText.setText(entity.getField(template.getAttribute("left")));
			holder.listItemView.setTag(R.string.UIID, uiId);
			holder.listItemView.setTag(R.string.OPTIONS, options);
			holder.listItemView.setTag(R.string.ID, entity.id);
		}
		// The outer view gets the UI id and entity id even without a template; options stay on the
		// listitem child only.
		currentView.setTag(R.string.UIID, uiId);
		currentView.setTag(R.string.ID, entity.id);
		currentView.setEnabled(!ViewUtils.isBlankOrNull(uiId));

		return currentView;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}

	/**
	 * The R.id.listitem view here must be a LinearLayout, unlike the RelativeLayout in the icon
	 * rows, or the cast fails.
	 */
	@Override
	public final void applyBackground(final View view) {
		((LinearLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
	}
}
