/*
 * Base for overview panels built from XmlTag attributes. Subclasses inflate their layout in
 * createView and call applyLayoutAttributes for height, background colour and alpha. bindLabels
 * fills a pair of labels and stores the ids that ChartClickListener reads. Image views waiting on
 * uncached bitmaps collect in imageViews, keyed by icon id, until refreshImages is called with
 * that id.
 */
package fnb.overview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.MultiValueMap;
import za.co.selvevo.connect.itt.util.ViewUtils;

public abstract class OverviewPanel {
    
    private static final String TAG = OverviewPanel.class.getSimpleName();
    
    /**
     * One icon id can map to several image views; all are filled when that id is refreshed.
     */
    protected MultiValueMap<String, ImageView> imageViews = new MultiValueMap<String, ImageView>();
    
    /**
     * Height is in dp: "120" becomes dipToPx(activity, 120) pixels. "auto" and non-integer values
     * leave the layout's height unchanged. The container must already have layout params, which
     * inflation with a parent supplies.
     */
    protected static void applyLayoutAttributes(Activity activity, XmlTag tag, ViewGroup container) {
        String height = tag.getAttribute("height");
        if (height != null && height.length() > 0 && !height.equals("auto")) {
            try {
                container.getLayoutParams().height = ViewUtils.dipToPx(activity, Integer.parseInt(height));
            } catch (NumberFormatException ex) {
                // ignored
            }
        }
        
        String color = tag.getAttribute("color");
        if (color != null && color.length() > 0) {
            // An unparseable colour string throws IllegalArgumentException out of this method.
            container.setBackgroundColor(Color.parseColor(color));
        }
        
        // View.setAlpha exists only from API 11, so alpha is skipped on older devices.
        if (Build.VERSION.SDK_INT >= 11) {
            String alpha = tag.getAttribute("alpha");
            if (alpha != null && alpha.length() > 0) {
                // An unparseable value and "0" both leave f at 0, which is skipped, so alpha 0
                // cannot be applied. For example, "0.5" sets half transparency.
                float f = 0f;
                try {
                    f = Float.parseFloat(alpha);
                } catch (Throwable t) {
                    // ignored
                }
                if (f != 0f) {
                    container.setAlpha(f);
                }
            }
        }
    }
    
    /**
     * A missing or empty label is hidden with GONE rather than left blank. The id, uiid and parent
     * attributes are stored as keyed tags on container, and ChartClickListener later reads them
     * back. The tag must be non-null.
     */
    protected static void bindLabels(XmlTag tag, TextView label1, TextView label2, View container) {
        String label1Text = tag.getAttribute("label1");
        if (label1Text != null && label1Text.length() > 0) {
            label1.setText(label1Text);
            label1.setVisibility(View.VISIBLE);
        } else {
            label1.setVisibility(View.GONE);
        }
        
        String label2Text = tag.getAttribute("label2");
        if (label2Text != null && label2Text.length() > 0) {
            label2.setText(label2Text);
            label2.setVisibility(View.VISIBLE);
        } else {
            label2.setVisibility(View.GONE);
        }

        container.setTag(R.string.ID, tag.getAttribute("id"));
        container.setTag(R.string.UIID, tag.getAttribute("uiid"));
        container.setTag(R.string.PARENT, tag.getAttribute("parent"));
    }
    
    public abstract View createView(Activity activity, ViewGroup container, XmlTag tag);
    
    /**
     * For every view queued under url, the bitmap is fetched again. A null bitmap leaves that view
     * as it was. Views stay queued after being filled, so later calls set them again.
     */
    public final void refreshImages(Activity activity, String url) {
        if (url != null) {
            List<ImageView> images = imageViews.getList(url);
            if (images != null) {
                for (ImageView image : images) {
                    if (image != null) {
                        Bitmap bitmap = ((FNBApp) activity.getApplication()).serviceManager.getBitmap(url, activity);
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
    }
}
