/*
 * Builds a doors panel with an optional icon, a heading, body text and a tap action, from one
 * XmlTag. Icons not yet cached are registered in imageViews so refreshImages can set them later.
 * The whole panel view opens the tag's target through a DoorsClickListener.
 */
package fnb.overview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public final class DoorsPanel extends OverviewPanel {
    
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_panel_doors, container, false);
        applyLayoutAttributes(activity, tag, view);
        
        ImageView image = (ImageView) view.findViewById(R.id.image);
        String iconId = tag.getAttribute("iconid");
        // The bitmap service either returns the icon now or yields null. In the null case the view
        // is queued under its icon id until refreshImages is called with that same id.
        if (iconId != null && iconId.length() > 0) {
            Bitmap bitmap = ((FNBApp) activity.getApplication()).serviceManager.getBitmap(iconId, activity);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                imageViews.put(iconId, image);
            }
        }

        TextView heading = (TextView) view.findViewById(R.id.heading);
        String headingText = tag.getAttribute("heading");
        // A null heading leaves whatever text the layout already has; an empty string clears it.
        if (headingText != null) {
            heading.setText(headingText);
        }

        TextView text = (TextView) view.findViewById(R.id.text);
        String textText = tag.getAttribute("text");
        if (textText != null) {
            text.setText(textText);
        }
        
        // The listener needs activity and tag set before any click arrives, so they are filled in
        // before it is attached.
        DoorsClickListener doorsListener = new DoorsClickListener(this);
        doorsListener.activity = activity;
        doorsListener.tag = tag;
        view.setOnClickListener(doorsListener);
        
        return view;
    }
}
