/*
 * Contract for news list entries: UI and parent IDs, building a view, and refreshing that view's
 * icon once an image is loaded.
 */
package za.co.selvevo.connect.itt.entity;

import android.view.LayoutInflater;
import android.view.View;

import fnb.cache.ImageLoader;

public interface NewsItem {

    String getUiId();
    String getParentId();
    View createView(LayoutInflater inflater, ImageLoader imageLoader);
    void updateIcon(View newsView, String updatedIconId, ImageLoader imageLoader);

}
