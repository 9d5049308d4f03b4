/*
 * Binds one entity to a row that shows either a check box or an icon beside three texts. The texts
 * come from the template element's lefttop, leftbottom and righttop attributes. Each text is
 * URL-decoded as UTF-8 and falls back to the raw field when decoding fails. Identifiers are
 * attached as view tags on the inner row, on the check box and on the returned view.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLDecoder;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

/**
 * List item template with an icon, or a check box when checkable
 */
public class IconListItem extends BaseItem
{
    private final static String TAG = IconListItem.class.getSimpleName();

    private final Template.TemplateElement element;
    private final boolean checkable;
    private final String uiId;
    private final String options;

    public IconListItem(final DataEntity entity, final String uiId, final String options,
                        final Template.TemplateElement element, boolean checkable)
    {
        super(entity);
        this.uiId = uiId;
        this.options = options;
        this.element = element;
        this.checkable = checkable;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        CheckableIconViewHolder views;
        if (convertView == null || !(convertView.getTag() instanceof CheckableIconViewHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem3i, parent, false);
            views = new CheckableIconViewHolder(convertView.findViewById(R.id.listitem),
                    (ImageView)convertView.findViewById(R.id.icon),
                    (CheckBox)convertView.findViewById(R.id.edit_icon),
                    (TextView) convertView.findViewById(R.id.topleft),
                    (TextView) convertView.findViewById(R.id.bottomleft),
                    (TextView) convertView.findViewById(R.id.topright));
            convertView.setTag(views);
        }
        else
        {
            views = (CheckableIconViewHolder) convertView.getTag();
        }

        // applyBackground reads this field later, so a background is applied correctly only after
        // getView has run.
        background = ListBackground.LISTITEM_SELECTOR;
        if (element != null)
        {
            // A missing checked field reads as false. Boolean.valueOf gives true only for the text
            // true, so a value such as 1 or yes leaves the box unchecked.
            String checked = entity.getField("checked") != null ? entity.getField("checked").toLowerCase() : "false";
            Boolean isChecked = Boolean.valueOf(checked);

            // Both visibilities are set on every bind because a recycled row may have shown the
            // other control.
            if(checkable)
            {
                views.icon.setVisibility(View.GONE);
                views.checkBox.setVisibility(View.VISIBLE);
                views.checkBox.setChecked(isChecked);
                // The check box gets its own id tag, separate from the row tags set below.
                views.checkBox.setTag(R.string.ID, entity.id);
            }
            else
            {
                loadIcon(views.icon, entity.getField(element.getAttribute("iconid")));
                views.icon.setVisibility(View.VISIBLE);
                views.checkBox.setVisibility(View.GONE);
            }

            String leftTopText  = entity.getField(element.getAttribute("lefttop"));
            String leftBottomText = entity.getField(element.getAttribute("leftbottom"));
            String rightTopText = entity.getField(element.getAttribute("righttop"));

            // URLDecoder.decode throws on a null field and on a malformed escape such as %zz. The
            // catch then rereads the raw field, so the text shows undecoded or stays null. A plus
            // sign in a field is shown as a space.
            try {
                leftTopText = URLDecoder.decode(leftTopText, "utf-8");
            } catch (Throwable throwable) {
                leftTopText = entity.getField(element.getAttribute("lefttop"));
            }

            try {
                leftBottomText = URLDecoder.decode(leftBottomText, "utf-8");
            } catch (Throwable throwable) {
                leftBottomText = entity.getField(element.getAttribute("leftbottom"));
            }

            try {
                rightTopText = URLDecoder.decode(rightTopText, "utf-8");
            } catch (Throwable throwable) {
                rightTopText = entity.getField(element.getAttribute("righttop"));
            }

            views.topLeft.setText(leftTopText);
            views.bottomLeft.setText(leftBottomText);
            views.topRight.setText(rightTopText);

            views.root.setTag(R.string.UIID, uiId);
            views.root.setTag(R.string.OPTIONS, options);
            views.root.setTag(R.string.ID, entity.id);
            // The check box carries the whole entity even when the row shows the icon instead.
            views.checkBox.setTag(R.string.ENTITY, entity);
        }

        // These outer tags are set even without a template element, so every returned row carries
        // its UI id, entity id and parent.
        convertView.setTag(R.string.UIID, uiId);
        convertView.setTag(R.string.ID, entity.id);
        convertView.setTag(R.string.PARENT, entity.parent);
        return convertView;
    }

    @Override
    public final void applyBackground(View view)
    {
        LinearLayout holder = (LinearLayout) view.findViewById(R.id.listitem);
        holder.setBackgroundResource(background.backgroundRes);
    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }
}
