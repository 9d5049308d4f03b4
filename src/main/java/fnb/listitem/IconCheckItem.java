/*
 * Renders a selectable list row that shows either an icon or a checkbox beside three texts, each
 * read from a data entity through template attribute names. getView reuses a recycled view whose
 * default tag is an IconCheckHolder, or inflates the layout and stores a new holder. When a
 * template element is present, it fills the row and writes UIID, OPTIONS and ID tags on the root.
 * The returned view is tagged with the item key, entity id and parent whether or not an element is
 * set.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public class IconCheckItem extends BaseItem {

    private static final String logTag = IconCheckItem.class.getSimpleName();
    private final String itemKey;
    private final String options;
    private final TemplateElement element;
    /**
     * Fixed per factory: true shows the checkbox and hides the icon, and false does the reverse.
     */
    private final boolean showCheck;

    public IconCheckItem(final DataEntity entity, final String itemKey, final String options, final TemplateElement element, final boolean showCheck) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;
        this.showCheck = showCheck;

    }

    @Override
    public final View getView(final LayoutInflater layoutInflater, final ViewGroup container, View convertView) {
        final IconCheckHolder holder;

        if (null != convertView && convertView.getTag() instanceof IconCheckHolder) {
            holder = (IconCheckHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.template_listitem4ip, container, false);

            holder = new IconCheckHolder(
                    convertView.findViewById(R.id.listitem), (ImageView) convertView.findViewById(R.id.icon),
                    (CheckBox) convertView.findViewById(R.id.edit_icon), (TextView) convertView.findViewById(R.id.topleft),
                    (TextView) convertView.findViewById(R.id.bottomleft), (TextView) convertView.findViewById(R.id.topright));

            convertView.setTag(holder);
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if (null != this.element) {
            // The "checked" field is lowercased before Boolean.valueOf, so "TRUE" reads as true. A
            // missing field falls back to "false", and any other text, such as "yes", is also
            // false.
            final boolean checked = Boolean.valueOf(null != this.entity.getField("checked") ? this.entity.getField("checked").toLowerCase() : "false");

            // Both visibilities are set in each branch, because a recycled view may still carry
            // the other mode's state.
            if (this.showCheck) {
                holder.icon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(checked);
                holder.checkBox.setTag(R.string.ID, this.entity.id);

            } else {
                // The iconid attribute names the entity field whose value is handed to loadIcon.
                this.loadIcon(holder.icon, this.entity.getField(this.element.getAttribute("iconid")));

                holder.icon.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.leftTop.setText(this.entity.getField(this.element.getAttribute("lefttop")));
            holder.leftBottom.setText(this.entity.getField(this.element.getAttribute("leftbottom")));
            holder.rightTop.setText(this.entity.getField(this.element.getAttribute("righttop")));

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);
        }

        // These are set whether or not element exists, beside the holder kept in the default tag.
        convertView.setTag(R.string.UIID, this.itemKey);
        convertView.setTag(R.string.ID, this.entity.id);
        convertView.setTag(R.string.PARENT, this.entity.parent);
        return convertView;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final void applyBackground(final View view) {
        ((RelativeLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
    }
}
