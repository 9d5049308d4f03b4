/*
 * Represents a banner news item built from a template element's uiid, parent and iconid
 * attributes, and shows it as a single image. createView inflates the banner layout and hides it
 * until the icon bitmap can be loaded. updateIcon then fills in and shows that same view once the
 * image loader reports the matching icon ID. Equality and the cached hash use only the icon ID and
 * UI ID, so two banners that differ only in parent are equal.
 */
package za.co.selvevo.connect.itt.entity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class BannerEntity extends BaseEntity implements NewsItem {

    @SuppressWarnings("hiding")
    private static final String TAG = BannerEntity.class.getSimpleName();
    private final String uiId;
    private final String parentId;
    private final String iconId;
    private final int hash;

    /**
     * The strings pass through ViewUtils.nullToEmpty before the hash is computed once from icon ID
     * followed by UI ID. All fields are final, so the cached hash stays consistent with equals.
     */
    private BannerEntity(final String uid, final String parent, final String icon) {
        super("banner");
        uiId = ViewUtils.nullToEmpty(uid);
        parentId = ViewUtils.nullToEmpty(parent);
        iconId = ViewUtils.nullToEmpty(icon);
        hash = (iconId + uiId).hashCode();
    }

    /**
     * Any failure while reading the attributes is swallowed and null is returned, so callers must
     * check the result before using it.
     */
    public static BannerEntity fromElement(final Template.TemplateElement element) {
        BannerEntity res = null;
        try {
            final String uid = element.getAttribute("uiid");
            final String parent = element.getAttribute("parent");
            final String icon = element.getAttribute("iconid");
            res = new BannerEntity(uid, parent, icon);
        } catch (final Throwable t) { }
        return res;
    }

    @Override
    public final View createView(final LayoutInflater inflater, final ImageLoader imageLoader) {
        final View newsView = inflater.inflate(R.layout.news_banner, null);
        final ImageView iconView = (ImageView) newsView.findViewById(R.id.icon);
        final Bitmap bitmap = imageLoader.loadBitmap(iconId, inflater.getContext());
        // With no bitmap yet, the whole banner is GONE rather than showing an empty frame; a later
        // updateIcon call for this icon ID makes it VISIBLE.
        if (bitmap == null) {
            newsView.setVisibility(View.GONE);
        } else {
            iconView.setImageBitmap(bitmap);
            newsView.setVisibility(View.VISIBLE);
        }
        return newsView;
    }

    @Override
    public final String getUiId() {
        return uiId;
    }

    @Override
    public final void updateIcon(final View newsView, final String updatedIconId, final ImageLoader imageLoader) {
        // Ignores notifications for other icons, and leaves the view as it is if the bitmap still
        // cannot be loaded.
        if (updatedIconId != null && updatedIconId.equals(iconId)) {
            final ImageView iconView = (ImageView) newsView.findViewById(R.id.icon);
            if (iconView != null) {
                final Bitmap bitmap = imageLoader.loadBitmap(iconId, newsView.getContext());
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                    newsView.setVisibility(View.VISIBLE);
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
        if (obj instanceof BannerEntity) {
            BannerEntity b = (BannerEntity) obj;
            if (iconId.equals(b.iconId) && uiId.equals(b.uiId)) {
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
