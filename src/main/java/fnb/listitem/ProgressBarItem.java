/*
 * Renders a labelled horizontal bar whose filled share comes from a percentage field. It splits
 * LinearLayout weights between the bar and an empty spacer. A fresh layout is inflated on every
 * call, so convertView is replaced rather than reused. The field names for the title, value,
 * progress and colour all come from the template element.
 */
package fnb.listitem;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class ProgressBarItem extends BaseItem
{
    private static final String TAG = ProgressBarItem.class.getSimpleName();

    private final Template.TemplateElement element;
    private final boolean checkable;
    private final String uiid;
    /**
     * Holds the options string from the factory; the local value in getView shadows it.
     */
    private final String value;

    public ProgressBarItem(DataEntity entity, String uiid, String value, Template.TemplateElement element,
            boolean selectable)
    {
        super(entity);
        this.uiid = uiid;
        this.value = value;
        this.element = element;
        this.checkable = selectable;
    }

    @Override
    public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView)
    {
        TextView title;
        TextView value;

        convertView = inflater.inflate(R.layout.template_listitem_progress_bar, parent, false);

        title = (TextView) convertView.findViewById(R.id.title);
        title.setText(entity.getField(element.getAttribute("left")));

        value = (TextView) convertView.findViewById(R.id.value);
        value.setText(entity.getField(element.getAttribute("right")));

        title.setTypeface(null, Typeface.BOLD);

        // Dividing by 100 turns "45" into 0.45. A value that is not a number makes parseFloat
        // throw.
        float percent = Float.parseFloat(entity.getField(element.getAttribute("progress"))) / 100;
        // Keep a minimum weight so the bar never collapses completely
        percent = percent < 0.01f ? 0.01f : percent;
        ImageView bar = (ImageView) convertView.findViewById(R.id.horizontal_bar_chart);
        LinearLayout.LayoutParams barLayoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
        // With "45", the bar gets weight 0.45 and the spacer 0.55, so they share the row in that
        // ratio. A "0" is raised to 0.01, leaving the spacer 0.99.
        barLayoutParams.weight = percent;
        LinearLayout.LayoutParams emptyLayoutParams = (LinearLayout.LayoutParams) convertView.findViewById(
                R.id.empty_space).getLayoutParams();
        emptyLayoutParams.weight = 1 - percent;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // With the empty default, a missing colour field skips setColor and leaves the rectangle
        // without a fill. Color.parseColor throws on a string it cannot read.
        String progressColor = entity.getFieldOrDefault(element.getAttribute("progresscolor"), "");
        if (progressColor != null && progressColor.length() > 0)
            gradientDrawable.setColor(Color.parseColor(progressColor));
        bar.setImageDrawable(gradientDrawable);

        // These keyed tags let code holding the view read back the uiid, id and parent.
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
