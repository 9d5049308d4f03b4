/*
 * Renders a row with a title, a main image, a description and up to four icon and caption pairs.
 * Every value comes from entity fields whose names the template element supplies. getView reuses a
 * recycled view only when its tag is a ComplexItemHolder; otherwise it inflates the layout and
 * caches all views in a new holder. Each optional part is shown or hidden on every call, because a
 * recycled view may still show an earlier entity's state. Finally the uiid, id and parent go onto
 * keyed tags, so code holding the view can read them back.
 */
package fnb.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class ImageIconsItem extends BaseItem
{
    private static final String TAG = ImageIconsItem.class.getSimpleName();

    private final Template.TemplateElement element;
    private final boolean checkable;
    private final String uiid;
    /**
     * Opaque options string from the factory; it is written only as a keyed tag on the inner root
     * view.
     */
    private final String options;

    public ImageIconsItem(DataEntity entity, String uiid, String options, Template.TemplateElement element,
            boolean checkable)
    {
        super(entity);
        this.uiid = uiid;
        this.options = options;
        this.element = element;
        this.checkable = checkable;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        ComplexItemHolder holder;

        // Reuse needs both a view and a tag of the right holder type. A view from another layout
        // is inflated afresh rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof ComplexItemHolder))
        {
            convertView = inflater.inflate(R.layout.template_listitem_image_icons, parent, false);

            holder = new ComplexItemHolder(convertView.findViewById(R.id.listitem),
                    (TextView) convertView.findViewById(R.id.title),
                    convertView.findViewById(R.id.title_overlay), (ImageView) convertView.findViewById(R.id.image),
                    (TextView) convertView.findViewById(R.id.description),
                    (ImageView) convertView.findViewById(R.id.icon1),
                    (TextView) convertView.findViewById(R.id.icon_description1),
                    (ImageView) convertView.findViewById(R.id.icon2),
                    (TextView) convertView.findViewById(R.id.icon_description2),
                    (ImageView) convertView.findViewById(R.id.icon3),
                    (TextView) convertView.findViewById(R.id.icon_description3),
                    (ImageView) convertView.findViewById(R.id.icon4),
                    (TextView) convertView.findViewById(R.id.icon_description4));

            convertView.setTag(holder);
        }
        else
        {
            holder = (ComplexItemHolder) convertView.getTag();
        }

        if (element != null)
        {
            // Each attribute holds a field name, not the value itself; getField then reads that
            // field from the entity.
            String title = entity.getField(element.getAttribute("title"));
            String mainImage = entity.getField(element.getAttribute("image"));
            String description = entity.getField(element.getAttribute("description"));
            String iconImage1 = entity.getField(element.getAttribute("iconimg1"));
            String iconDescription1 = entity.getField(element.getAttribute("icondesc1"));
            String iconImage2 = entity.getField(element.getAttribute("iconimg2"));
            String iconDescription2 = entity.getField(element.getAttribute("icondesc2"));
            String iconImage3 = entity.getField(element.getAttribute("iconimg3"));
            String iconDescription3 = entity.getField(element.getAttribute("icondesc3"));
            String iconImage4 = entity.getField(element.getAttribute("iconimg4"));
            String iconDescription4 = entity.getField(element.getAttribute("icondesc4"));

            // A blank title hides the title block with INVISIBLE, so it keeps its layout space.
            // The icon and caption parts below use GONE and give their space up.
            if (ViewUtils.isNotBlank(title))
            {
                holder.subRoot.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            }
            else
            {
                holder.subRoot.setVisibility(View.INVISIBLE);
            }
            // The main image passes 0 as its default, so a missing bitmap leads to
            // setImageResource(0) rather than a placeholder drawable.
            loadIcon(holder.leadIcon, mainImage, 0);
            // The description is set without a blank check and stays visible even when empty.
            holder.leadText.setText(description);

            // iconimg1 to iconimg4 fill secondIcon to fifthIcon in order, because the lead icon
            // slot holds the main image.
            if (ViewUtils.isNotBlank(iconImage1))
            {
                holder.secondIcon.setVisibility(View.VISIBLE);
                loadIcon(holder.secondIcon, iconImage1, 0);
            }
            else
            {
                holder.secondIcon.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconImage2))
            {
                holder.thirdIcon.setVisibility(View.VISIBLE);
                loadIcon(holder.thirdIcon, iconImage2, 0);
            }
            else
            {
                holder.thirdIcon.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconImage3))
            {
                holder.fourthIcon.setVisibility(View.VISIBLE);
                loadIcon(holder.fourthIcon, iconImage3, 0);
            }
            else
            {
                holder.fourthIcon.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconImage4))
            {
                holder.fifthIcon.setVisibility(View.VISIBLE);
                loadIcon(holder.fifthIcon, iconImage4, 0);
            }
            else
            {
                holder.fifthIcon.setVisibility(View.GONE);
            }

            // Captions are toggled apart from their icons, so a caption can show without its icon
            // and the reverse.
            if (ViewUtils.isNotBlank(iconDescription1))
            {
                holder.secondText.setText(iconDescription1);
                holder.secondText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.secondText.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconDescription2))
            {
                holder.thirdText.setText(iconDescription2);
                holder.thirdText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.thirdText.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconDescription3))
            {
                holder.fourthText.setText(iconDescription3);
                holder.fourthText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.fourthText.setVisibility(View.GONE);
            }

            if (ViewUtils.isNotBlank(iconDescription4))
            {
                holder.fifthText.setText(iconDescription4);
                holder.fifthText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.fifthText.setVisibility(View.GONE);
            }
            // These tags go on the inner listitem view and only when an element exists; options is
            // tagged nowhere else.
            holder.rootView.setTag(R.string.UIID, uiid);
            holder.rootView.setTag(R.string.OPTIONS, options);
            holder.rootView.setTag(R.string.ID, entity.id);
        }
         // These are set on the outer view whether or not an element exists, so id and parent are
         // always tagged here.
         convertView.setTag(R.string.UIID, uiid);
         convertView.setTag(R.string.ID, entity.id);
         convertView.setTag(R.string.PARENT, entity.parent);

        return convertView;
    }

    @Override
    public final void applyBackground(View rootView)
    {

    }

    @Override
    public final boolean isSelectable()
    {
        return true;
    }

}
