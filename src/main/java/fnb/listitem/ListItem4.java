/*
 * Renders a selectable list row of four corner texts with an optional chevron, each field looked
 * up on a data entity through template attribute names. getView reuses a recycled view whose
 * default tag is a ListItem4Holder, or inflates the layout and caches its children. With a
 * template element present, it fills the texts, toggles the chevron and its divider, and tags the
 * chevron and root. applyBackground then paints the row root with the background that getView set.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ListItem4 extends BaseItem {

    private static final String logTag = ListItem4.class.getSimpleName();
    private final String itemKey;
    private final String options;
    private final TemplateElement element;

    public ListItem4(final DataEntity entity, final String itemKey, final String options, final TemplateElement element) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;
    }

    @Override
    public final View getView(final LayoutInflater layoutInflater, final ViewGroup parent, View convertView) {
        final ListItem4Holder holder;

        // A view is reused only if its default tag is this holder type; otherwise it is inflated
        // anew.
        if (null != convertView && convertView.getTag() instanceof ListItem4Holder) {
            holder = (ListItem4Holder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.template_listitem4, parent, false);

            holder = new ListItem4Holder(
                    convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.topleft), (TextView) convertView.findViewById(R.id.bottomleft),
                    (TextView) convertView.findViewById(R.id.topright), (TextView) convertView.findViewById(R.id.bottomright),
                    (ImageView) convertView.findViewById(R.id.chevron), (LinearLayout) convertView.findViewById(R.id.chevronDivider));

            convertView.setTag(holder);
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if (null != this.element) {
            // Each attribute holds an entity field name. For example, lefttop="name" shows
            // entity.getField("name").
            holder.topLeft.setText(entity.getField(this.element.getAttribute("lefttop")));
            holder.bottomLeft.setText(entity.getField(this.element.getAttribute("leftbottom")));
            holder.topRight.setText(entity.getField(this.element.getAttribute("righttop")));
            holder.bottomRight.setText(entity.getField(this.element.getAttribute("rightbottom")));

            // The chevron and divider are hidden if either options or the entity id is blank or
            // null.
            holder.chevron.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            holder.chevronDivider.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            // The chevron's UIID is the options value, while the root's UIID is itemKey.
            holder.chevron.setTag(R.string.UIID, this.options);
            holder.chevron.setTag(R.string.ID, this.entity.id);

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);
        }

        // These are set regardless of element and live beside the holder in the default tag.
        convertView.setTag(R.string.UIID, this.itemKey);
        convertView.setTag(R.string.ID, this.entity.id);
        return convertView;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    /**
     * The listitem view is cast to RelativeLayout, so the inflated layout must use that type there
     * or the cast throws.
     */
    @Override
    public final void applyBackground(final View view) {
        ((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(this.background.backgroundRes);
    }
}
