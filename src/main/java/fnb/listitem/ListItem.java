/*
 * Base type for every list row. It gives each instance a process-wide numeric id and holds the
 * background a subclass picks while building its view. It also provides shared icon loading.
 * Subclasses build their view in getView, and their applyBackground then reads background, so the
 * order matters.
 */
package fnb.listitem;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;

public abstract class ListItem
{
    public final int id;

    public ListBackground background;

    protected ListItem()
    {
        // Shared atomic counter: the first item gets 1 and the next 2, even when items are created
        // on different threads.
        id = idCounter.incrementAndGet();
    }

    public abstract View getView(LayoutInflater inflater, ViewGroup parent, View convertView);

    public abstract String getKey();

    public abstract void applyBackground(View rootView);

    public abstract DataEntity getEntity();

    public final void applySelectorBackground(View rootView)
    {
        // Only selector rows switch to the double selector drawable; other backgrounds leave the
        // view untouched.
        if (background == ListBackground.LISTITEM_SELECTOR)
        {
            rootView.setBackgroundResource(R.drawable.listitem_selector_background_double);
        }
    }

    public abstract boolean isSelectable();

    private static final AtomicInteger idCounter = new AtomicInteger(0);

    protected static void loadIcon(ImageView icon, String iconid)
    {
        loadIcon(icon, iconid, R.drawable.list_default_icon);
    }

    protected static void loadIcon(ImageView icon, String iconid, int defaultIcon)
    {
        // The bitmap comes from the application object's service manager, so the view's
        // application context must be that application class.
        FNBApp app = (FNBApp) icon.getContext().getApplicationContext();

        Bitmap bm = app.serviceManager.getBitmap(iconid, icon.getContext());
        if (bm != null)
        {
            icon.setImageBitmap(bm);
        }
        else
        {
            // A default of -1 leaves the current image untouched
            if (defaultIcon != -1)
                icon.setImageResource(defaultIcon);
        }
    }
}
