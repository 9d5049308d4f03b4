/*
 * Builds a panel that shows only an icon, applying the tag's height, colour and alpha first. The
 * icon comes from the shared bitmap service when it is cached. Otherwise the image view waits in
 * imageViews until refreshImages delivers the bitmap.
 */
package fnb.overview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;

public final class ImagePanel extends OverviewPanel {
    
    @Override
    public final View createView(Activity activity, ViewGroup container, XmlTag tag) {
        
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.overview_panel_image, container, false);
        applyLayoutAttributes(activity, tag, view);
        
        ImageView image = (ImageView) view.findViewById(R.id.image);
        String iconId = tag.getAttribute("iconid");
        // A missing or empty iconid leaves the layout's own image untouched.
        if (iconId != null && iconId.length() > 0) {
            Bitmap bitmap = ((FNBApp) activity.getApplication()).serviceManager.getBitmap(iconId, activity);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                // Keyed by the same string later passed to refreshImages as url.
                imageViews.put(iconId, image);
            }
        }
        
        return view;
    }
}
