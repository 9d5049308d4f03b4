/*
 * Builds a read-out panel: a title plus four label/value pairs, all taken straight from the tag's
 * attributes after the layout attributes are applied.
 */
package fnb.overview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public final class ReadOutPanel extends OverviewPanel {
    
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_panel_read_out, container, false);
        applyLayoutAttributes(activity, tag, view);

        TextView title = (TextView) view.findViewById(R.id.title);
        // The title is read from the "heading" attribute, and is kept unchanged when that
        // attribute is absent.
        String titleText = tag.getAttribute("heading");
        if (titleText != null) {
            title.setText(titleText);
        }

        // The labels and values are set without checks, so any missing attribute shows as empty
        // text rather than keeping layout defaults.
        TextView label1 = (TextView) view.findViewById(R.id.label1);
        label1.setText(tag.getAttribute("label1"));

        TextView label2 = (TextView) view.findViewById(R.id.label2);
        label2.setText(tag.getAttribute("label2"));

        TextView label3 = (TextView) view.findViewById(R.id.label3);
        label3.setText(tag.getAttribute("label3"));

        TextView label4 = (TextView) view.findViewById(R.id.label4);
        label4.setText(tag.getAttribute("label4"));

        TextView value1 = (TextView) view.findViewById(R.id.value1);
        value1.setText(tag.getAttribute("value1"));

        TextView value2 = (TextView) view.findViewById(R.id.value2);
        value2.setText(tag.getAttribute("value2"));

        TextView value3 = (TextView) view.findViewById(R.id.value3);
        value3.setText(tag.getAttribute("value3"));

        TextView value4 = (TextView) view.findViewById(R.id.value4);
        value4.setText(tag.getAttribute("value4"));

        return view;
    }
}
