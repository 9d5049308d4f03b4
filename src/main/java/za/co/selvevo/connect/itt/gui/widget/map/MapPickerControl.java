/*
 * A template control that lets the user pick a point by moving a map, whose centre becomes the
 * value. The starting coordinates come from the element's value, and createView wires the map and
 * centres it there. Each camera move updates latitude and longitude, tags rootView with the key
 * and a "lat,lon" value, and geocodes the centre. The resulting address fills the bubble text and
 * slides the bubble in, while touching the overlay slides it out. unbindEntity submits through the
 * hosting ZoneActivity.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fnb.cache.ImageLoader;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class MapPickerControl extends TemplateControl implements AddressResultListener {

    private static final String TAG = MapPickerControl.class.getSimpleName();
    /**
     * Matches only "lat,lon" with a decimal point in both parts, such as "-33.92,18.42"; "33,18",
     * or a space after the comma, does not match.
     */
    private static final Pattern COORD_PATTERN = Pattern.compile("([+-]?\\d+\\.\\d+),([+-]?\\d+\\.\\d+)");
    /**
     * activity, rootView, latitude and longitude are package-private so that CameraChangeListener
     * and HideBubbleTouchListener can read and write them. activity and rootView stay null until
     * createView runs.
     */
    Activity activity;
    View rootView;
    final String key;
    double latitude = 0;
    double longitude = 0;
    private Template.TemplateElement element;
    private final int layoutResId = R.layout.control_map_picker;
    private View.OnTouchListener touchListener;
    private ImageLoader imageLoader;

    /**
     * A value that does not match COORD_PATTERN leaves both coordinates at 0. A null value makes
     * the matcher throw, which is caught with the same result.
     */
    private MapPickerControl(String key, String value, Template.TemplateElement element) {
        super(element, false, false);
        touchListener = new HideBubbleTouchListener(this);
        this.key = ViewUtils.nullToEmpty(key);
        this.element = element;
        try {
            Matcher m = COORD_PATTERN.matcher(value);
            if (m.matches()) {
                latitude = Double.parseDouble(m.group(1));
                longitude = Double.parseDouble(m.group(2));
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns null unless element is non-null and its type attribute is "MAP_PICKER".
     */
    public static MapPickerControl create(Template.TemplateElement element) {
        String controlType;
        MapPickerControl control = null;
        if (element != null) {
            controlType = element.getAttribute("type");
            final String key = element.getAttribute("key");
            final String value = element.getAttribute("value");
            if (controlType.equals("MAP_PICKER")) {
                control = new MapPickerControl(key, value, element);
            }
        }
        return control;
    }

    /**
     * The map fragment is found through the hosting activity's fragment manager, so activity must
     * be a FragmentActivity whose layout holds R.id.mapview. Without a fragment or a map, the
     * inflated view is returned unwired. Otherwise the code shows the map container, consumes
     * marker clicks and enables the my-location layer. It then routes camera moves to
     * CameraChangeListener, centres the map on the stored coordinates at computeZoom's level, and
     * loads the pin image named by iconid.
     */
    @Override
    public View createView(Activity activity, ViewGroup parent, LayoutInflater mInflater) {
        this.activity = activity;
        rootView = mInflater.inflate(layoutResId, parent, false);
        imageLoader = ((FNBApp)activity.getApplication()).serviceManager;

        SupportMapFragment f = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mapview);

        if (f != null) {
            GoogleMap map = f.getMap();
            if (map != null) {
                View view = rootView.findViewById(R.id.mapviewOverlay);
                view.setOnTouchListener(touchListener);
                View container = rootView.findViewById(R.id.mapview_container);
                container.setVisibility(View.VISIBLE);
                map.setOnMarkerClickListener(new MarkerClickListener(this));
                map.setMyLocationEnabled(true);
                map.setOnCameraChangeListener(new CameraChangeListener(this, activity));
                LatLng latLng = new LatLng(this.latitude, this.longitude);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, MapUtils.computeZoom(map, latLng));
                map.moveCamera(update);
                String iconId = element.getAttribute("iconid");
                ImageView mapPin = (ImageView) container.findViewById(R.id.mapPin);
                if (mapPin != null) {
                    Bitmap bmp = imageLoader.loadBitmap(iconId, activity);
                    if (bmp != null) {
                        mapPin.setImageBitmap(bmp);
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Joins up to five address lines with newlines and skips null or blank ones. For example, "1
     * Main Rd", null and "Cape Town" give "1 Main Rd\nCape Town". The bubble then slides in. This
     * needs createView to have set rootView and activity first.
     */
    @Override
    public void onAddressResult(Address address) {
        TextView locationText = (TextView) rootView.findViewById(R.id.locationText);
        String s1 = address.getAddressLine(0);
        String s2 = address.getAddressLine(1);
        String s3 = address.getAddressLine(2);
        String s4 = address.getAddressLine(3);
        String s5 = address.getAddressLine(4);

        s1 = ViewUtils.isBlankOrNull(s1) ? "" : s1;
        s1 += (ViewUtils.isBlankOrNull(s2) ? "" : "\n" + s2);
        s1 += (ViewUtils.isBlankOrNull(s3) ? "" : "\n" + s3);
        s1 += (ViewUtils.isBlankOrNull(s4) ? "" : "\n" + s4);
        s1 += (ViewUtils.isBlankOrNull(s5) ? "" : "\n" + s5);

        locationText.setText(s1);

        View bubble = rootView.findViewById(R.id.requestBubble);
        ViewUtils.animateIn(activity, bubble, R.anim.map_bubble_in);
    }

    /**
     * Removes the view's padding and margins; the view's layout params must be MarginLayoutParams
     * or the cast fails.
     */
    @Override
    public void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void setValue(View view, String value) {

    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Tags the entity view with the element's uiid and parent and the type "SUBMIT", then passes
     * it to onClick; activity must be the ZoneActivity stored by createView.
     */
    @Override
    public void unbindEntity(DataEntity mEntity, View entityView) {
        final String uiid = element.getAttribute("uiid");
        final String parent = element.getAttribute("parent");

        entityView.setTag(R.string.UIID, uiid);
        entityView.setTag(R.string.TYPE, "SUBMIT");
        entityView.setTag(R.string.PARENT, parent);

        ((ZoneActivity) activity).onClick(entityView);
    }

}
