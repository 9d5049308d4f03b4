/*
 * Renders one selectable list row with a large field and four corner texts, each read from a data
 * entity through attribute names on a template element. getView reuses a recycled row whose
 * default tag already holds a BigFieldHolder, or else inflates the layout and caches its child
 * views in a new holder. It then fills the texts, shows or hides the chevron and its divider, and
 * writes routing tags onto the chevron, the row root and the returned view. While the chevron is
 * hidden, the right margin of the details area is shrunk; it is restored from a saved tag once the
 * chevron shows again. applyBackground paints the root with the background that getView assigned.
 */
package fnb.listitem;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class BigFieldItem extends BaseItem {

    private static final String logTag = BigFieldItem.class.getSimpleName();
    /**
     * Written as the UIID tag on both the row root and the returned view.
     */
    private final String itemKey;
    /**
     * Becomes the chevron's UIID and the root's OPTIONS tag; a blank or null value hides the
     * chevron.
     */
    private final String options;
    /**
     * Maps each layout slot to an entity field name. When it is null, getView fills nothing and
     * only tags the returned view.
     */
    private final TemplateElement element;

    public BigFieldItem(final DataEntity entity, final String itemKey, final String options, final TemplateElement element) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;
    }

    @Override
    public final View getView(final LayoutInflater layoutInflater, final ViewGroup parent, View convertView) {
        final BigFieldHolder holder;

        // A view is reused only when its default tag is this holder type; a view with any other
        // tag, or with none, is inflated anew.
        if (null != convertView && convertView.getTag() instanceof BigFieldHolder) {
            holder = (BigFieldHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.template_listitem4b, parent, false);

            // Each child is looked up once here, so later binds of the recycled view need no
            // findViewById calls.
            holder = new BigFieldHolder(
                    convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.bigfield), (TextView) convertView.findViewById(R.id.topleft),
                    (TextView) convertView.findViewById(R.id.bottomleft), (TextView) convertView.findViewById(R.id.topright),
                    (TextView) convertView.findViewById(R.id.bottomright), (ImageView) convertView.findViewById(R.id.chevron),
                    (LinearLayout) convertView.findViewById(R.id.chevronDivider));

            convertView.setTag(holder);
        }

        // This is assigned on every bind, so applyBackground uses the selector whatever the view
        // showed before.
        background = ListBackground.LISTITEM_SELECTOR;

        if (null != this.element) {
            // Each attribute names the entity field that feeds its slot. For example,
            // bigfield="amount" shows entity.getField("amount").
            holder.bigField.setText(entity.getField(this.element.getAttribute("bigfield")));
            holder.topLeft.setText(entity.getField(this.element.getAttribute("lefttop")));
            holder.bottomLeft.setText(entity.getField(this.element.getAttribute("leftbottom")));
            holder.topRight.setText(entity.getField(this.element.getAttribute("righttop")));
            holder.bottomRight.setText(entity.getField(this.element.getAttribute("rightbottom")));

            // The chevron and its divider show only when options and the entity id are both
            // non-blank. Options "" with id "7" hides both.
            holder.chevronDivider.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            holder.chevron.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            // The chevron carries options as its UIID, while the root carries itemKey.
            holder.chevron.setTag(R.string.UIID, this.options);
            holder.chevron.setTag(R.string.ID, this.entity.id);

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);

            // With the chevron hidden, the details area gets a fixed 8dp right margin: at density
            // 2.0 this is 16px, and the int cast drops any fractional pixel.
            if (holder.chevron.getVisibility() != View.VISIBLE) {
                final Resources resources = layoutInflater.getContext().getResources();
                final View layoutDetails = convertView.findViewById(R.id.details);

                if (layoutDetails != null) {
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutDetails.getLayoutParams();

                    // The layout's own margin is saved only the first time this view is shrunk, so
                    // later hides never overwrite it with the 8dp value.
                    if (layoutDetails.getTag(R.id.details) == null) {
                        layoutDetails.setTag(R.id.details, layoutParams.rightMargin);
                    }
                    layoutParams.rightMargin = (int) (resources.getDisplayMetrics().density * 8);

                    layoutDetails.setLayoutParams(layoutParams);
                }
            } else {
                // With the chevron shown, the saved margin is put back if this view was ever
                // shrunk; a view that was never shrunk keeps its inflated margin.
                final View layoutDetails = convertView.findViewById(R.id.details);

                if (layoutDetails != null && layoutDetails.getTag(R.id.details) != null) {
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutDetails.getLayoutParams();

                    layoutParams.rightMargin = (Integer) layoutDetails.getTag(R.id.details);

                    layoutDetails.setLayoutParams(layoutParams);
                }
            }
        }

        // These keyed tags are set even when element is null. They sit beside the holder in the
        // default tag and do not replace it.
        convertView.setTag(R.string.UIID, this.itemKey);
        convertView.setTag(R.string.ID, this.entity.id);
        return convertView;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final void applyBackground(final View view) {
        ((LinearLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
    }
}
