/*
 * Builds a read-only control from a MAP template element that shows one fixed point. When the
 * activity holds a map fragment with a map, createView marks the point at zoom 17. Otherwise it
 * reveals a WebView and loads a Google Static Maps image of the same point, but only if
 * findLastLocation finds some last known device location. findLastLocation checks permissions
 * against the context field set at the start of createView, so it depends on being called from
 * there. The entity-binding and setValue overrides are all empty.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

/**
 * A form control which shows a single location on a map, falling back to a
 * static map image when no map is available.
 * 
 */
public final class MapWidget extends TemplateControl {

	private static final String TAG = MapWidget.class.getSimpleName();
	private final int layoutId = R.layout.control_map;

	private Context context;
	private boolean fullWidth = true;
	/**
	 * Stay 0,0 when the value does not match COORDINATE_PATTERN.
	 */
	private double latitude = 0.0, longitude = 0.0;
	/**
	 * Both numbers need a decimal point and no spaces around the comma: "-26.1,28.05" matches,
	 * while "-26,28" and "-26.1, 28.05" do not.
	 */
	private static final Pattern COORDINATE_PATTERN = Pattern
			.compile("([+-]?\\d+\\.\\d+),([+-]?\\d+\\.\\d+)");

	/**
	 * Instantiate a new MapWidget instance.
	 * 
	 * @param value the location as "latitude,longitude"
	 * @param elt
	 */
	private MapWidget(String value, Template.TemplateElement elt) {
		super(elt, false, false);
		// A null value makes matcher throw; the catch leaves the point at 0,0, as with a
		// non-matching value.
		try {
			Matcher matcher = COORDINATE_PATTERN.matcher(value);
			if (matcher.matches()) {
				latitude = Double.parseDouble(matcher.group(1));
				longitude = Double.parseDouble(matcher.group(2));
			}
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Tries the best enabled provider for fine accuracy at low power first, then every provider
	 * the manager knows, enabled or not, returning the first non-null last known location. Any
	 * exception gives null.
	 */
	private Location findLastLocation(Activity activity) {

		try {
			Criteria criteria = new Criteria() {
				{
					setAccuracy(Criteria.ACCURACY_FINE);
					setAltitudeRequired(false);
					setBearingRequired(false);
					setCostAllowed(true);
					setPowerRequirement(Criteria.POWER_LOW);
				}
			};

			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);

			String bestProvider = locationManager.getBestProvider(criteria,
					true);
			List<String> providers = locationManager.getAllProviders();

			// Checked against the context field, which createView sets before calling here.
			// Nothing is read unless both fine and coarse permissions are granted.
			int permissioncheck = ActivityCompat.checkSelfPermission(context,
					Manifest.permission.ACCESS_FINE_LOCATION);
			int permissioncheckNetwork = ActivityCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_COARSE_LOCATION);

			if (permissioncheck == PackageManager.PERMISSION_GRANTED
					&& permissioncheckNetwork == PackageManager.PERMISSION_GRANTED) {

				Location loc;
				if (bestProvider != null) {
					if ((loc = locationManager.getLastKnownLocation(bestProvider)) != null)
						return loc;
				}

				for (String provider : providers) {
					if ((loc = locationManager.getLastKnownLocation(provider)) != null)
						return loc;
				}
			}

		} catch (Throwable ignore) {
		}
		return null;
	}

	/**
	 * Instantiate a new MapWidget from the specified element.
	 * 
	 * @param elt
	 *            the element from which to instantiate
	 * @return the instantiated widget, null if not a recognized element
	 */
	public static MapWidget create(Template.TemplateElement elt) {

		if (elt != null) {
			String type = elt.getAttribute("type");
			String key = elt.getAttribute("key");
			String value = elt.getAttribute("value");

			// Only the MAP type yields a widget; a null element gives null.
			if (type.equals("MAP")) {
				return new MapWidget(value, elt);
			}
		}

		return null;
	}

	@Override
	public View createView(Activity activity, ViewGroup listView,
			LayoutInflater inflater) {
		context = activity;
		View view = inflater.inflate(layoutId, listView, false);
		boolean googleMapRendered = false;

		SupportMapFragment mapFragment = ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.mapview));

		if (mapFragment != null) {
			GoogleMap map = mapFragment.getMap();
			if (map != null) {
				view.findViewById(R.id.mapview_container).setVisibility(
						View.VISIBLE);

				// Consuming every marker click suppresses the map's default info window and camera
				// move for the single marker.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						return true;
					}
				});

				map.addMarker(new MarkerOptions().position(new LatLng(
						latitude, longitude)));
				// The camera jumps to the point without animation.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						latitude, longitude), 17));
				googleMapRendered = true;
			}
		}

		if (!googleMapRendered) {
			WebView webview = ((WebView) view.findViewById(R.id.webview));
			webview.setVisibility(View.VISIBLE);

			// The device location only gates the fallback: endPoint copies it and then takes the
			// widget's own coordinates. With no last known location, the WebView is shown but
			// nothing loads.
			Location startPoint = findLastLocation(activity), endPoint = null;

			if (startPoint != null) {
				endPoint = new Location(startPoint);
				endPoint.setLatitude(latitude);
				endPoint.setLongitude(longitude);
			}

			String url = null;
			if (endPoint != null) {
				// %f follows the default locale, which may write a decimal comma. Replacing commas
				// turns "-26,100000" into "-26.100000" so the coordinates form valid URL
				// parameters.
				String sLatitude = String.format("%f", endPoint.getLatitude())
						.replaceAll(",", ".");
				String sLongitude = String.format("%f", endPoint.getLongitude())
						.replaceAll(",", ".");
				// Requests a 400×400 image at zoom 17, centred on the point with a red marker
				// there and the styles given in the query. The key comes from a string resource.
				url = String
						.format("http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&size=%dx%d&style=element:labels|visibility:off&style=element:geometry.stroke|visibility:off&style=feature:landscape|element:geometry|saturation:-100&p&markers=color:red|label:|%s,%s&zoom=17&style=feature:water|saturation:-100|invert_lightness:true&key="
								+ activity.getString(R.string.static_maps_api_key),
								sLatitude, sLongitude, 400, 400, sLatitude,
								sLongitude);
			}

			if (url != null) {
				webview.loadUrl(url);
			}
		}

		return view;
	}

	@Override
	public void bindView(View view) {
		// Zeroes padding and margins; the view's layout params must be MarginLayoutParams for the
		// cast.
		view.setPadding(0, 0, 0, 0);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);

		view.setLayoutParams(params);
	}

	@Override
	public void onLinked(View view, TemplateControl control) {

	}

	@Override
	public void bindEntity(DataEntity currentEntity, View view) {

	}

	@Override
	public void bindEntities(DataEntity entity, DataEntity otherEntity, View view) {
	}

	@Override
	public boolean isReadOnly() {
		// fullWidth is never changed, so this always returns true.
		return fullWidth;
	}

	@Override
	public void setValue(View view, String value) {
	}

	@Override
	public void unbindEntity(DataEntity entity, View view) {
	}

	@Override
	public boolean isRequired() {
		return false;
	}
}
