/*
 * Builds a panel with a heading and a block of text from an XmlTag, after applying its height,
 * colour and alpha.
 */
package fnb.overview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public final class ParagraphPanel extends OverviewPanel {
    
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_panel_paragraph, container, false);
        applyLayoutAttributes(activity, tag, view);

        TextView heading = (TextView) view.findViewById(R.id.heading);
        String headingText = tag.getAttribute("heading");
        // A null heading keeps the layout's default text.
        if (headingText != null) {
            heading.setText(headingText);
        }

        TextView text = (TextView) view.findViewById(R.id.text);
        String textText = tag.getAttribute("text");
        // Set with no check, so a missing text attribute passes null and the view shows no text.
        text.setText(textText);
        
        return view;
    }
}
