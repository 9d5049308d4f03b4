/*
 * Renders a selectable row showing a value and its movement: four texts plus a label whose badge
 * icon and text colour follow a type field on the data entity. getView reuses a recycled view
 * whose default tag is an ImageTextHolder, or inflates the layout and stores the label's original
 * colours in the label's own tag. Each bind clears the badge and restores those colours before
 * applying the type, so a recycled row never keeps an earlier row's movement. The returned view is
 * disabled when itemKey is blank.
 */
package fnb.listitem;

import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class MovementItem extends BaseItem {

    private static final String logTag = MovementItem.class.getSimpleName();
    private final String itemKey;
    private final String options;
    private final TemplateElement element;


    public MovementItem(final DataEntity entity, final String itemKey, final String options, final TemplateElement element) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;

    }

    @Override
    public final View getView(final LayoutInflater layoutinflater, final ViewGroup parent, View convertView) {
        final ImageTextHolder holder;

        if (null != convertView && convertView.getTag() instanceof ImageTextHolder) {
            holder = (ImageTextHolder) convertView.getTag();
        } else {
            convertView = layoutinflater.inflate(R.layout.template_listitem5s, parent, false);

            holder = new ImageTextHolder(convertView.findViewById(R.id.listitem), (ImageView) convertView.findViewById(R.id.chevron),
                    (TextView) convertView.findViewById(R.id.leftTop), (TextView) convertView.findViewById(R.id.leftBottom),
                    (TextView) convertView.findViewById(R.id.rightTopLabel), (TextView) convertView.findViewById(R.id.rightTopText),
                    (TextView) convertView.findViewById(R.id.rightBottomText), (ImageView) convertView.findViewById(R.id.changeIcon),
                    (LinearLayout) convertView.findViewById(R.id.chevronDivider));

            convertView.setTag(holder);
            // This is saved only on first inflate, before any movement colour is applied, so it
            // holds the layout's own colours for later restores.
            holder.label.setTag(holder.label.getTextColors());
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if (null != this.element) {
            // Holder slot names differ from the attributes: righttop feeds bottomRight,
            // rightbottom feeds the coloured label, and righttoplabel feeds topRight.
            holder.topLeft.setText(this.entity.getField(this.element.getAttribute("lefttop")));
            holder.bottomLeft.setText(this.entity.getField(this.element.getAttribute("leftbottom")));
            holder.bottomRight.setText(this.entity.getField(this.element.getAttribute("righttop")));
            holder.label.setText(this.entity.getField(this.element.getAttribute("rightbottom")));
            holder.topRight.setText(this.entity.getField(this.element.getAttribute("righttoplabel")));

            final String rightbottomtype = this.entity.getField(this.element.getAttribute("rightbottomtype"));
            // A blank or null type clears the badge and restores the label's layout colour. Matching is
            // case-insensitive through toUpperCase, so "up", "Up" and "UP" all pick the up badge.
            // Any other value sets neither, leaving them cleared.
            holder.badge.setImageDrawable(null);
            // The instanceof check also skips a label whose tag was never set.
            if (holder.label.getTag() instanceof ColorStateList) {
                holder.label.setTextColor((ColorStateList) holder.label.getTag());
            }
            if (!ViewUtils.isBlankOrNull(rightbottomtype)) {
                if ("UP".equals(rightbottomtype.toUpperCase())) {
                    holder.badge.setImageResource(R.drawable.shares_movement_up);
                    holder.label.setTextColor(Color.parseColor("#0c910c"));
                } else if ("DOWN".equals(rightbottomtype.toUpperCase())) {
                    holder.badge.setImageResource(R.drawable.shares_movement_down);
                    holder.label.setTextColor(Color.parseColor("#fe1414"));
                } else if ("NONE".equals(rightbottomtype.toUpperCase())) {
                    holder.badge.setImageResource(R.drawable.shares_movement_same);
                    holder.label.setTextColor(Color.parseColor("#787878"));
                }
            }

            // The chevron (held as icon) and its divider (held as container) appear only when
            // options and the entity id are both non-blank.
            holder.container.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            holder.icon.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            // The chevron carries options as its UIID, and the root carries itemKey.
            holder.icon.setTag(R.string.UIID, this.options);
            holder.icon.setTag(R.string.ID, this.entity.id);

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);
        }

        convertView.setTag(R.string.UIID, this.itemKey);
        convertView.setTag(R.string.ID, this.entity.id);
        convertView.setTag(R.string.PARENT, this.entity.parent);
        // A blank or null itemKey disables the whole row; for example, itemKey "" gives
        // setEnabled(false). This is reapplied on every bind.
        convertView.setEnabled(!ViewUtils.isBlankOrNull(this.itemKey));
        return convertView;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    /**
     * The listitem view must be a RelativeLayout in this layout, or the cast throws.
     */
    @Override
    public final void applyBackground(final View view) {
        ((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(this.background.backgroundRes);
    }
}
