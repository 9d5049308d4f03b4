/*
 * Represents a news list item made of an icon, text loaded into a WebView, and optional left and
 * right background colours, all read from a template element. createView inflates the list item
 * layout, sets the icon or a default drawable, applies the colours, adjusts the WebView layer,
 * then hands the text to WebViewLoader. updateIcon swaps in the real icon once the image loader
 * has it. Equality and the precomputed hash cover icon ID, text and UI ID, but not parent or
 * colours.
 */
package za.co.selvevo.connect.itt.entity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.lang.reflect.Method;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.WebViewLoader;

public class CommsEntity extends BaseEntity implements NewsItem {

    @SuppressWarnings("hiding")
    private static final String TAG = CommsEntity.class.getSimpleName();
    private final String uiId;
    private final String parentId;
    private final String iconId;
    private final String text;
    private final String leftColour;
    private final String rightColour;
    private final int hash;

    /**
     * The colours are kept exactly as given, possibly null, because createView tests them for null
     * and empty itself. The other strings go through nullToEmpty before the hash is built from
     * icon ID + text + UI ID.
     */
    private CommsEntity(final String uid, final String parent, final String icon,
            final String textValue, final String left, final String right) {
        super("comms");
        uiId = ViewUtils.nullToEmpty(uid);
        parentId = ViewUtils.nullToEmpty(parent);
        iconId = ViewUtils.nullToEmpty(icon);
        text = ViewUtils.nullToEmpty(textValue);
        hash = (iconId + text + uiId).hashCode();
        leftColour = left;
        rightColour = right;
    }

    /**
     * A failure reading any of the six attributes yields null rather than an exception.
     */
    public static CommsEntity fromElement(final Template.TemplateElement element) {
        CommsEntity res = null;
        try {
            final String uid = element.getAttribute("uiid");
            final String parent = element.getAttribute("parent");
            final String icon = element.getAttribute("iconid");
            final String textValue = element.getAttribute("text");
            final String left = element.getAttribute("leftcolour");
            final String right = element.getAttribute("rightcolour");
            res = new CommsEntity(uid, parent, icon, textValue, left, right);
        } catch (final Throwable t) { }
        return res;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final View createView(final LayoutInflater inflater, final ImageLoader imageLoader) {
        final View newsView = inflater.inflate(R.layout.news_list_item, null);
        final ImageView iconView = (ImageView) newsView.findViewById(R.id.icon);
        final WebView textView = (WebView) newsView.findViewById(R.id.text);
        final Bitmap bitmap = imageLoader.loadBitmap(iconId, inflater.getContext());

        // Unlike the banner, a missing bitmap shows a default drawable, so the item stays visible
        // with a placeholder.
        if (bitmap == null) {
            iconView.setImageResource(R.drawable.ui_comms_default);
        } else {
            iconView.setImageBitmap(bitmap);
        }
        // The colour string goes to Color.parseColor. An unparseable value such as "blue-ish"
        // throws and falls back to transparent. A null or empty value leaves the layout's own
        // background untouched.
        if (leftColour != null && leftColour.length() > 0) {
            try {
                iconView.setBackgroundColor(Color.parseColor(leftColour));
            } catch (Exception e) {
                iconView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        final View holder = newsView.findViewById(R.id.holder);
        if (rightColour != null && rightColour.length() > 0) {
            try {
                holder.setBackgroundColor(Color.parseColor(rightColour));
            } catch (Exception e) {
                holder.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // Clears the WebView background so the holder colour shows through. setLayerType is
        // reached by reflection; if the method is absent, getMethod throws and the catch skips the
        // layer change, while the text is still loaded below.
        try {
            textView.setBackgroundColor(0x00000000);
            final Class<?> cls = textView.getClass();
            final Method m = cls.getMethod("setLayerType", int.class, Paint.class);
            if (m != null) {
                // Software layering is forced only below Jelly Bean or on one specific
                // manufacturer and model pair. Every other device keeps its default layer type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                        || ("samsung".equals(Build.MANUFACTURER) && ("Nexus S".equals(Build.MODEL)))) {
                    m.invoke(textView, WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }
        } catch (final Throwable t) { }
        WebViewLoader.loadTemplate(textView, text);
        return newsView;
    }

    @Override
    public final String getUiId() {
        return uiId;
    }

    @Override
    public final void updateIcon(final View newsView, final String updatedIconId, final ImageLoader imageLoader) {
        // Acts only when the notified icon ID matches this item's. The default drawable stays if
        // the bitmap is still unavailable.
        if (updatedIconId != null && updatedIconId.equals(iconId)) {
            final ImageView iconView = (ImageView) newsView.findViewById(R.id.icon);
            if (iconView != null) {
                final Bitmap bitmap = imageLoader.loadBitmap(iconId, newsView.getContext());
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) {
        // Do nothing.
    }

    @Override
    public final String getParentId() {
        return parentId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof CommsEntity) {
            CommsEntity c = (CommsEntity) obj;
            if (iconId.equals(c.iconId) && text.equals(c.text) && uiId.equals(c.uiId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }

}
