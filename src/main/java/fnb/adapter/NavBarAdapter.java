/*
 * Fills list rows from GenericElement properties. Each row is tagged with the element's id, uiid,
 * parent and icon id plus the type "TAB". A row is styled as selected when its id matches the id
 * given to the constructor, and every row shows an icon and an optional notification count.
 * Drawing the selected row also writes its id into the shared UiStateCache as activeTemplateId, so
 * that state is set only once that row is rendered.
 */
package fnb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import fnb.cache.ImageLoader;
import fnb.cache.UiStateCache;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class NavBarAdapter extends BaseAdapter {

    private static final String TAG = NavBarAdapter.class.getSimpleName();

    private List<GenericElement> items;
    private LayoutInflater inflater;
    private String selectedId;
    private ImageLoader imageLoader;
    private Activity activity;

    private UiStateCache cache;


    public NavBarAdapter(Activity activity, List<GenericElement> items, String id) {
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.selectedId = id;
        this.activity = activity;
        FNBApp app = (FNBApp) activity.getApplicationContext();
        // The application's serviceManager is the image source for the row icons.
        this.imageLoader = app.serviceManager;

        cache = ((FNBApp) activity.getApplication()).cache;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Recycled rows are reused, so the code below sets visibility, background and text colour
        // again on every call instead of relying on the inflated defaults.
        if (view == null) {
            view = inflater.inflate(R.layout.template_listitem_navbar, null);
        }

        GenericElement el = items.get(position);

        String nId = el.getProperty("id", "");
        String icId = el.getProperty("iconid", "");
        String nUIID = el.getProperty("uiid", "");
        String notifications = el.getProperty("notifications", "");
        String nameText = el.getProperty("name", "");

        // put some shit on the tagz
        view.setTag(R.string.ID, nId); // id
        view.setTag(R.string.TYPE, "TAB"); // template type
        view.setTag(R.string.UIID, el.getProperty("uiid", ""));
        view.setTag(R.string.PARENT, el.getProperty("parent", ""));// parent
        view.setTag(R.string.ICON, el.getProperty("iconid", ""));

        // name
        TextView text = (TextView) view.findViewById(R.id.listText);

        View container = view.findViewById(R.id.container);
        // setBackgroundResource can replace a view's padding with the drawable's own, so
        // unselected rows set this padding again after their background changes.
        int padding = (int) activity.getResources().getDimension(R.dimen.drawer_listitem_padding);

        if ("ui.start".equals(nUIID)) {
            view.findViewById(R.id.teal_line).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.teal_line).setVisibility(View.GONE);

        // A blank id is never treated as selected, even when the selected id is blank too.
        if (!ViewUtils.isBlankOrNull(nId)) {
            if (nId.equals(selectedId)) {
                container.setBackgroundResource(R.color.teal_clean_pool);
                text.setTextColor(activity.getResources().getColor(R.color.white));
                cache.activeTemplateId = nId;
            } else {
                container.setBackgroundResource(R.drawable.drawer_item_selector);
                container.setPadding(padding, padding, padding, padding);
                text.setTextColor(activity.getResources().getColor(R.color.text_color_gray));

            }
        } else {
            container.setBackgroundResource(R.drawable.drawer_item_selector);
            container.setPadding(padding, padding, padding, padding);
            text.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        }

        text.setText(nameText);

        // icon
        ImageView img = (ImageView) view.findViewById(R.id.listImage);
        // When the loader returns no bitmap for the icon id, the default tab icon is shown
        // instead.
        Bitmap bitmap = imageLoader.getBitmap(icId);
        if (img != null) {
            if (bitmap != null) {
                img.setImageBitmap(bitmap);
            } else {
                img.setImageResource(R.drawable.tabs_icons_default);
            }
        }

        TextView extra = (TextView) view.findViewById(R.id.listExtraDetail);
        // The badge appears only for a count that parses to a positive integer, so "0", "abc" or
        // an empty value hide it.
        if (!ViewUtils.isBlankOrNull(notifications) && ViewUtils.parseIntOrDefault(notifications, 0) > 0) {
            extra.setText(notifications);
            extra.setVisibility(View.VISIBLE);
        } else {
            extra.setVisibility(View.GONE);
        }
        return view;
    }



}
