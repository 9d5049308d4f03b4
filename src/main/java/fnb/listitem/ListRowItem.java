package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * <p>
 * A list row showing up to four text fields of an entity and an optional chevron icon.
 * </p>
 */
public final class ListRowItem extends BaseItem {
	/**
	 * The UIID to use.
	 */
	private final String uiid;
	/**
	 * The options to use.
	 */
	private final String options;
	/**
	 * The specific template.
	 */
	private final Template.TemplateElement templateElement;

	/**
	 * The constructor which is just passed through.
	 */
	public ListRowItem(DataEntity entity, String uiid, String options,
			Template.TemplateElement templateElement) {
		super(entity);
		this.uiid = uiid;
		this.options = options;
		this.templateElement = templateElement;
	}

	/**
	 * <p>
	 * Creates the view and its holder on first use, otherwise reuses the convert view. The view holder
	 * pattern is used to speed up the procedure.
	 * </p>
	 * <p>
	 * If either the entity id or the options are blank or null, the icon view will be hidden.
	 * </p>
	 *
	 * @param inflater the inflater to use to create the view from XML.
	 * @param parent the parent view group to inflate the view into.
	 * @param convertView a view to reuse, or null.
	 * @return always a view.
	 */
	@Override
	public final View getView(final LayoutInflater inflater, final ViewGroup parent, final View convertView) {
		RowHolder rowHolder;
		View cv = convertView;
		// Only rows tagged with a RowHolder are reused; a recycled row from another item type,
		// such as a message bubble, gets a fresh layout.
		if (cv != null && cv.getTag() instanceof RowHolder) {
			rowHolder = (RowHolder) cv.getTag();
		} else {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params; the list adds the row itself.
			cv = inflater.inflate(R.layout.template_listitem, parent, false);
			rowHolder = new RowHolder(
					cv.findViewById(R.id.listitem),
					(TextView) cv.findViewById(R.id.topleft),
					(TextView) cv.findViewById(R.id.bottomleft),
					(TextView) cv.findViewById(R.id.topright),
					(TextView) cv.findViewById(R.id.bottomright),
					(ImageView) cv.findViewById(R.id.chevron));
			cv.setTag(rowHolder);
		}

		// Read by applyBackground after getView.
		background = ListBackground.LIST_ROW;
		if (templateElement != null) {
			// Template attributes name the entity fields: lefttop fills the title, leftbottom the
			// subtitle, righttop the value and rightbottom the description.
			rowHolder.titleView.setText(entity.getField(templateElement.getAttribute("lefttop")));
			rowHolder.subtitleView.setText(entity.getField(templateElement.getAttribute("leftbottom")));
			rowHolder.valueView.setText(entity.getField(templateElement.getAttribute("righttop")));
			rowHolder.descriptionView.setText(entity.getField(templateElement.getAttribute("rightbottom")));
			rowHolder.iconView.setVisibility(ViewUtils.isBlankOrNull(options) || ViewUtils.isBlankOrNull(entity.id) ?
					View.GONE : View.VISIBLE);
			// The chevron's UIID tag is the options value, while the row itself is tagged with
			// uiid.
			rowHolder.iconView.setTag(R.string.UIID, options);
			rowHolder.iconView.setTag(R.string.ID, entity.id);
			rowHolder.rootView.setTag(R.string.UIID, uiid);
			rowHolder.rootView.setTag(R.string.OPTIONS, options);
			rowHolder.rootView.setTag(R.string.ID, entity.id);
		}
		// Set outside the template check, so a row without a template still carries uiid and id.
		cv.setTag(R.string.UIID, uiid);
		cv.setTag(R.string.ID, entity.id);
		return cv;
	}

	@Override
	public final void applyBackground(final View view) {
		// The listitem view must be a LinearLayout, or the cast throws.
		final LinearLayout row = (LinearLayout) view.findViewById(R.id.listitem);
		row.setBackgroundResource(background.backgroundRes);
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}
}
