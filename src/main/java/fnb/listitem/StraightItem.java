/*
 * Renders a selectable row of four texts laid out left to right, each read from a data entity
 * through a template attribute name. getView reuses a recycled view whose default tag is a
 * StraightHolder, or inflates and caches a new one. It fills the cells when a template element is
 * present and tags the row root and the returned view. A blank itemKey leaves the row disabled.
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

public final class StraightItem extends BaseItem {

    private final String itemKey;
    private final String options;
    private final TemplateElement element;

    public StraightItem(final DataEntity entity, final String itemKey, final String options, final TemplateElement element) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;
    }

    @Override
    public final View getView(final LayoutInflater layoutInflater, final ViewGroup parent, View convertView) {
        final StraightHolder holder;

        // A view is reused only when its default tag is a StraightHolder; any other view is
        // replaced by a fresh inflate.
        if (null != convertView && convertView.getTag() instanceof StraightHolder) {
            holder = (StraightHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.template_listitem4straight, parent, false);

            holder = new StraightHolder(
                    convertView.findViewById(R.id.listitem), (TextView) convertView.findViewById(R.id.left),
                    (TextView) convertView.findViewById(R.id.centerLeft), (TextView) convertView.findViewById(R.id.centerRight),
                    (TextView) convertView.findViewById(R.id.right));

            convertView.setTag(holder);
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if (null != element) {
            // The attribute names here are left, leftcenter, rightcenter and right, unlike the
            // corner names used by the other rows.
            holder.left.setText(entity.getField(this.element.getAttribute("left")));
            holder.centerLeft.setText(entity.getField(this.element.getAttribute("leftcenter")));
            holder.centerRight.setText(entity.getField(this.element.getAttribute("rightcenter")));
            holder.right.setText(entity.getField(this.element.getAttribute("right")));

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);
        }

        convertView.setTag(R.string.UIID, this.itemKey);
        convertView.setTag(R.string.ID, this.entity.id);
        // Enabled state is set on each bind, so a recycled view that was disabled for a blank key
        // is re-enabled for a row that has one.
        convertView.setEnabled(!ViewUtils.isBlankOrNull(this.itemKey));
        return convertView;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    /**
     * The listitem view must be a LinearLayout, or the cast throws.
     */
    @Override
    public final void applyBackground(final View view) {

        ((LinearLayout) view.findViewById(R.id.listitem)).setBackgroundResource(this.background.backgroundRes);
    }
}
