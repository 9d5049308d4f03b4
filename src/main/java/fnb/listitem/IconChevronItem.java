/*
 * Renders a selectable list row with an icon or checkbox, four corner texts and an optional
 * chevron, and tags the chevron and row root with one or more number entries from the entity.
 * getView reuses a recycled view whose default tag is an IconChevronHolder, or inflates a new one.
 * When a template element is set, it fills the texts, hides the right column when both right texts
 * are absent or both empty, toggles the chevron and writes the number tags. A totalnumbers field
 * drives a loop over indexed number fields; without it, a single number field is tagged with a
 * count of "1".
 */
package fnb.listitem;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class IconChevronItem extends BaseItem {

    private static final String logTag = IconChevronItem.class.getSimpleName();
    private final String itemKey;
    private final String options;
    private final TemplateElement element;
    /**
     * True shows the checkbox in place of the icon, and false shows the icon.
     */
    private final boolean showCheck;

    public IconChevronItem(final DataEntity entity, final String itemKey, final String options, final TemplateElement element, final boolean showCheck) {
        super(entity);

        this.itemKey = itemKey;
        this.options = options;
        this.element = element;
        this.showCheck = showCheck;

    }

    @Override
    public final View getView(final LayoutInflater layoutInflater, final ViewGroup parent, View convertView) {
        final IconChevronHolder holder;

        if (null != convertView && convertView.getTag() instanceof IconChevronHolder) {
            holder = (IconChevronHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.template_listitem4i, parent, false);
            holder = new IconChevronHolder(
                    convertView.findViewById(R.id.listitem),
                    (ImageView) convertView.findViewById(R.id.icon), (CheckBox) convertView.findViewById(R.id.edit_icon),
                    (TextView) convertView.findViewById(R.id.topleft), (TextView) convertView.findViewById(R.id.bottomleft),
                    (TextView) convertView.findViewById(R.id.topright), (TextView) convertView.findViewById(R.id.bottomright),
                    (ImageView) convertView.findViewById(R.id.chevron), (LinearLayout) convertView.findViewById(R.id.chevronDivider));

            convertView.setTag(holder);
        }

        background = ListBackground.LISTITEM_SELECTOR;

        if (null != this.element) {
            // The text is lowercased before parsing, so "True" is true, while a missing field or
            // any other text is false.
            final boolean checked = Boolean.valueOf(null != this.entity.getField("checked") ? this.entity.getField("checked").toLowerCase() : "false");

            if (this.showCheck) {
                holder.icon.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(checked);
                holder.checkBox.setTag(R.string.ID, this.entity.id);
                // Unlike IconCheckItem, the checkbox here also carries the whole entity object.
                holder.checkBox.setTag(R.string.ENTITY, this.entity);

            } else {
                this.loadIcon(holder.icon, this.entity.getField(this.element.getAttribute("iconid")));

                holder.icon.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }

            final String lefttop = this.entity.getField(this.element.getAttribute("lefttop"));
            final String righttop = this.entity.getField(this.element.getAttribute("righttop"));
            final String leftbottom = this.entity.getField(this.element.getAttribute("leftbottom"));
            final String rightbottom = this.entity.getField(this.element.getAttribute("rightbottom"));

            // The right column is hidden when both right texts are null, or both are empty. A mix
            // such as righttop null with rightbottom "" keeps it visible, and so does
            // whitespace-only text.
            if ((righttop == null && rightbottom == null) || ((righttop != null && righttop.length() == 0) &&
                    (rightbottom != null && rightbottom.length() == 0))) {
                convertView.findViewById(R.id.layoutRight).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.layoutRight).setVisibility(View.VISIBLE);
            }

            holder.leftTop.setText(lefttop);
            holder.leftBottom.setText(leftbottom);
            holder.rightTop.setText(righttop);
            holder.rightBottom.setText(rightbottom);

            // The chevron and divider show only when options and the entity id are both non-blank.
            holder.divider.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            holder.chevron.setVisibility(ViewUtils.isBlankOrNull(this.options) || ViewUtils.isBlankOrNull(this.entity.id) ? View.GONE : View.VISIBLE);
            holder.chevron.setTag(R.string.UIID, this.options);
            holder.chevron.setTag(R.string.ID, this.entity.id);

            // A hidden chevron gives the details area an 8dp right margin, for example 24px at
            // density 3.0. The cast requires the details view to sit in a LinearLayout.
            if (holder.chevron.getVisibility() != View.VISIBLE) {
                final Resources resources = layoutInflater.getContext().getResources();
                final View layoutDetails = convertView.findViewById(R.id.details);

                if (layoutDetails != null) {
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutDetails.getLayoutParams();

                    layoutParams.rightMargin = (int) (resources.getDisplayMetrics().density * 8);

                    layoutDetails.setLayoutParams(layoutParams);
                }
            }


            //set multiple numbers.
            final String totalNumbers = this.entity.getField("totalnumbers");
            // A present totalnumbers field selects the multi-number path. NUMBER is cleared first,
            // so a recycled view keeps no stale default when entry 0 is absent.
            if (totalNumbers != null) {
                holder.chevron.setTag(R.string.TOTALNUMBERS, totalNumbers);
                holder.root.setTag(R.string.TOTALNUMBERS, totalNumbers);
                holder.chevron.setTag(R.string.NUMBER, null);
                holder.root.setTag(R.string.NUMBER, null);

                // Field names join "number", the index and a fixed suffix, so index 2 reads
                // "number276898". The loop bound is totalnumbers parsed as an integer.
                for (int icounter = 0; icounter < Integer.valueOf(totalNumbers); icounter++) {
                    final String number = this.entity.getField("number" + icounter + "76898");
                    if (number != null) {
                        // Entries are split on "##". For example, "555##home" yields "555" and
                        // "home", and text without the separator stays whole in array[0].
                        final String[] array = number.split("##");
                        // Only index 0 sets the default NUMBER, to the part before the first "##".
                        // If that entry is missing, NUMBER stays null.
                        if (icounter == 0) {
                            //set default number
                            holder.chevron.setTag(R.string.NUMBER, "" + array[0]);
                            holder.root.setTag(R.string.NUMBER, "" + array[0]);
                        }
                        //set all numbers
                        holder.chevron.setTag(2131165283 + icounter + 76898, number);
                        holder.root.setTag(2131165283 + icounter + 76898, number);
                    }
                }
            } else {
                //one number.
                holder.chevron.setTag(R.string.TOTALNUMBERS, "1");
                holder.root.setTag(R.string.TOTALNUMBERS, "1");
                holder.chevron.setTag(R.string.NUMBER, "" + this.entity.getField("number"));
                holder.root.setTag(R.string.NUMBER, "" + this.entity.getField("number"));
                // The single entry is stored as the number followed by "##mobile" under its own
                // fixed key. This gives it the same "##"-separated shape as the looped entries.
                holder.chevron.setTag(2131242181, this.entity.getField("number") + "##" + "mobile");
                holder.root.setTag(2131242181, this.entity.getField("number") + "##" + "mobile");
            }

            holder.root.setTag(R.string.UIID, this.itemKey);
            holder.root.setTag(R.string.OPTIONS, this.options);
            holder.root.setTag(R.string.ID, this.entity.id);
        }

        // These are set even without an element, beside the holder in the default tag.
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
        ((LinearLayout) view.findViewById(R.id.listitem)).setBackgroundResource(background.backgroundRes);
    }
}
