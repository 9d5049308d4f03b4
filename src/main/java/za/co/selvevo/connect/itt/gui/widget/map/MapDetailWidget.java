/*
 * Builds a read-only form control from a MAP_DETAIL template element: a Google map whose child
 * elements become clustered markers, plus a container of web views showing the label of whatever
 * marker or cluster the user taps. createView finds the map, swaps ClusterRenderer into the
 * cluster manager, registers the listeners and fits the camera. The listeners it registers then
 * share the context, map, bubbleContainer and rootView fields it set. Touching the map overlay
 * fades the detail layout out, each camera move to a tapped marker or cluster fades it back in,
 * and a uiid from a bubble is submitted through the ZoneActivity.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.webview.ConsolidatedWebView;
import za.co.selvevo.connect.itt.gui.widget.webview.UiidListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A form control which shows a map with clustered markers, and lists the
 * details of the selected markers below it.
 * 
 */
public final class MapDetailWidget extends TemplateControl {

	private final String key3;
	private final int layoutId = R.layout.control_map_detail;
	private Template.TemplateElement element;
	View rootView;
	
	Context context;
	ViewGroup bubbleContainer;
	/**
	 * Read from the element's iconid attribute in createView and drawn by ClusterRenderer on every
	 * cluster bubble.
	 */
	String iconId;
	GoogleMap map;
	ZoneActivity zoneActivity;
	private List<LatLng> points;
	/**
	 * The configured centre; 0.0,0.0 means none was given, which lets the first location fix
	 * re-centre the map.
	 */
	double latitude = 0.0, longitude = 0.0;
	/**
	 * Set on the first location fix, so later fixes never move the camera.
	 */
	boolean locationReceived = false;
	private int zoom = 10;
	
	private static final String TAG = MapDetailWidget.class.getSimpleName();
	
	/** Instantiate a new MapDetailWidget instance.
	 * @param key
	 * @param value the centre of the map as "latitude,longitude"
	 * @param elt
	 */
	private MapDetailWidget(String key, String value, Template.TemplateElement elt) {
		// A value of "-26.2,28.0" sets the centre. Fewer than two comma-separated parts leave it
		// at 0,0, and extra parts are ignored. A non-numeric part throws NumberFormatException out
		// of create.
		super(elt, false, false);
		key3 = ViewUtils.nullToEmpty(key);
		element = elt;
		points = new ArrayList<LatLng>();
		
		if(!ViewUtils.isBlankOrNull(value)){
			String[] s = value.split(",");
			if(s.length>=2){
				latitude = Double.parseDouble(s[0]);
				longitude = Double.parseDouble(s[1]);
			}
		}
	}

	/**
	 * Instantiate a new MapDetailWidget from the specified element.
	 * @param elt the element from which to instantiate
	 * @return the instantiated widget, null if not a recognized element
	 */
	public static MapDetailWidget create(Template.TemplateElement elt){
		// Only the MAP_DETAIL type yields a widget; a null element gives null.
		if (elt != null) {
			String type = elt.getAttribute("type");
			String key = elt.getAttribute("key");
			String value = elt.getAttribute("value");

			if (type.equals("MAP_DETAIL")) {
				return new MapDetailWidget(key, value, elt);
			}
		}
		return null;
	}

	@Override
	public View createView(Activity activity, ViewGroup listView,
			LayoutInflater inflater) {
		rootView = inflater.inflate(layoutId, listView, false);
		zoneActivity = (ZoneActivity)activity;
		context = rootView.getContext();
		bubbleContainer = (ViewGroup) rootView.findViewById(R.id.webviewList);
		// The map fragment is looked up on the activity's fragment manager, not inside rootView.
		// Without a fragment or a map, rootView comes back with none of the map setup done.
		SupportMapFragment mapFragment = ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.mapview));
		
		if (mapFragment != null) {
			map = mapFragment.getMap();
			
			if (map != null) {
				this.iconId = element.getAttribute("iconid");
				
				rootView.findViewById(R.id.mapview_container).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.mapviewOverlay).setOnTouchListener(touchListener);

				// Clearing first removes anything already on the shared map fragment before this
				// widget's markers go on.
				map.clear();
				map.setMyLocationEnabled(true);
				map.setOnMyLocationChangeListener(myLocationListener);
				
				clusterManager = new fnb.x.c<MarkerData>(
						zoneActivity, map);
				ClusterRenderer renderer = new ClusterRenderer(this, zoneActivity, map,
						clusterManager);

				// Swap in the custom renderer, moving the manager's listeners over to it.
				clusterManager.f.a((fnb.x.e) null);
				clusterManager.f.a((fnb.x.g) null);
				clusterManager.c.a();
				clusterManager.b.a();
				clusterManager.f.b();
				clusterManager.f = renderer;
				clusterManager.f.a();
				clusterManager.f.a(clusterManager.j);
				clusterManager.f.a(clusterManager.h);
				clusterManager.f.a(clusterManager.g);
				clusterManager.f.a(clusterManager.i);
				clusterManager.a();

				// The widget's own marker and cluster listeners overwrite the values just copied
				// to the renderer, both in the manager's fields and on the renderer itself.
				clusterManager.g = markerSelectListener;
				clusterManager.f.a(markerSelectListener);
				clusterManager.j = clusterClickListener;
				clusterManager.f.a(clusterClickListener);
				
				// The cluster manager is registered with the map only after its renderer and
				// listeners are in place.
				map.setOnCameraChangeListener(clusterManager);
				map.setOnMarkerClickListener(clusterManager);
	
				// A child needs both latitude and longitude. Its key attribute becomes the marker
				// title and its label the bubble snippet. Only children that reach the cluster
				// manager are also added to points.
				for (Template.TemplateElement child : element.getChildren()) {
					String sLatitude = child.getAttribute("latitude");
					String sLongitude = child.getAttribute("longitude");
					String key = child.getAttribute("key");
					String label = child.getAttribute("label"); 
					String autoShow = child.getAttribute("autoshow");
					String pinIconId = child.getAttribute("piniconid");

					if (!ViewUtils.isBlankOrNull(sLatitude)
							&& !ViewUtils.isBlankOrNull(sLongitude)) {
						try {
							LatLng centre = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
						
							// A missing label makes label.toString() throw, and a bad number makes
							// parseDouble throw. The catch below then skips that child, leaving it
							// out of points.
							MarkerData markerData = new MarkerData(this, centre, key, label.toString(), autoShow, pinIconId);

							// Add the item to the clustering algorithm under its write lock.
							clusterManager.e.writeLock().lock();
							try {
								clusterManager.d.a(markerData);
							} finally {
								clusterManager.e.writeLock().unlock();
							}
							
							points.add(centre);
						
						} catch (Exception ignore) {
						}
					}
				}
			
				/**
				 * Fit the camera around the configured location and all the points.
				 */
				fitCamera(new LatLng(latitude, longitude));
			}
		}

		return rootView;
	}
	
	/**
	 * Distances are measured from the latitude and longitude fields, not from curPoint. When the
	 * location listener passes the device position, those fields are still 0,0.
	 */
	private void fitCamera(LatLng curPoint){
		LatLngBounds.Builder builder = new LatLngBounds.Builder ();
		builder.include(curPoint);
		
		double userLatitude = this.latitude, userLongitude = this.longitude;
		
		/**
		 * Track the point farthest from the configured location.
		 */
		LatLng farPoint = curPoint;
		// With no points this stays 0.0, so the 4 km branch runs and the camera centres on
		// curPoint alone.
		double farPointDistance = 0.0;
		for (LatLng point : points) {
			builder.include(point);
		
			/** Great-circle distance in kilometres between the point and the configured location.
			*/
			double pointLatitude = point.latitude, pointLongitude = point.longitude;
			double theta = userLongitude - pointLongitude;
			double dist = Math.sin(MapUtils.toRadians(userLatitude))
					* Math.sin(MapUtils.toRadians(pointLatitude))
					+ Math.cos(MapUtils.toRadians(userLatitude))
					* Math.cos(MapUtils.toRadians(pointLatitude))
					* Math.cos(MapUtils.toRadians(theta));
			// Rounding can push the cosine just past 1 for a point at the centre, making acos
			// return NaN. Since NaN > farPointDistance is false, such a point never becomes
			// farPoint.
			dist = Math.acos(dist);
			// The spherical law of cosines gives the central angle in radians. It is turned into
			// degrees, then 60 nautical miles per degree, 1.1515 statute miles per nautical mile
			// and 1.609344 km per mile. Points one degree of latitude apart come to 60 × 1.1515 ×
			// 1.609344 ≈ 111.19 km.
			dist = dist * 180.0 / Math.PI * 60.0 * 1.1515 * 1.609344;
			
			if(dist > farPointDistance){
				farPoint = point;
				farPointDistance = dist;
			}
		}
		
		/**
		 * If every point lies within 4km, zoom around the passed point and the farthest point
		 * instead of fitting all the bounds.
		 */
		if(farPointDistance <= 4.0){
			LatLngBounds.Builder builder2 = new LatLngBounds.Builder ();
			builder2.include(curPoint);
			builder2.include(farPoint);
			
			LatLngBounds bounds = builder2.build();
			// The computed zoom is kept in the zoom field before the camera animates to the centre
			// of the two-point box.
			zoom = MapUtils.computeZoom(map, bounds.getCenter());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom)); 
		
		}else{
			LatLngBounds bounds = builder.build(); 
			// The box around all points is fitted to the whole display's pixel size with 100 dp
			// padding, so its shape follows the screen rather than the map view.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			zoneActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, ViewUtils.dipToPx(zoneActivity, 100)));
		}
	}
	
	
	/**
	 * Each bubble is a fresh ConsolidatedWebView inflated into bubbleContainer and showing the
	 * marker's snippet (its label attribute). A uiid from it reaches urlListener and is submitted
	 * through the ZoneActivity.
	 */
	private void addBubble(MarkerData data){
		String snippet = data.snippet;
		
		ConsolidatedWebView webview = (ConsolidatedWebView) LayoutInflater.from(context)
				.inflate(R.layout.control_map_bubble_item, bubbleContainer, false);
		
		webview.loadContent(snippet);
		webview.setOnUiidListener(urlListener);
		bubbleContainer.addView(webview);
	}
	
	private GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {
	    @Override
	    public void onMyLocationChange(android.location.Location myLocation) {
	    	// Only the first fix counts, and it re-centres the camera only when no centre was
	    	// configured (both coordinates exactly 0.0).
	    	if(!locationReceived){
		        LatLng myPosn = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		        if(latitude==0.0 && longitude==0.0){
		        	fitCamera(myPosn);
		        }
		        locationReceived = true;
	    	}
	    }
	};
	
	private fnb.x.c<MarkerData> clusterManager;

	
    private fnb.x.e<MarkerData> clusterClickListener = new fnb.x.e<MarkerData>() {
		@Override
		public boolean a(fnb.x.a<MarkerData> cluster) {
			// Bubbles are rebuilt from scratch, one for each MarkerData that cluster.b() yields.
			// The camera then moves to cluster.a(), and the callback fades the detail layout in.
			bubbleContainer.removeAllViews();
			
			for(MarkerData item : cluster.b()){
				addBubble(item);
			}
			
			map.animateCamera(CameraUpdateFactory.newLatLng(cluster.a()), animationCallback);
			return true;
		}
	}; 
	
    private fnb.x.g<MarkerData> markerSelectListener = new fnb.x.g<MarkerData>() {
		@Override
		public boolean a(MarkerData data) {
			// A single marker replaces any earlier bubbles with its own, and the camera centres on
			// its position from MarkerData.a().
			bubbleContainer.removeAllViews();
			addBubble(data);
			map.animateCamera(CameraUpdateFactory.newLatLng(data.a()), animationCallback);
			return true;
		} 
	};
	
	UiidListener urlListener = new UiidListener(){

		@Override
		public void onUiid(String uiid) {
			// Hands the uiid to the activity unchanged as a submit.
			zoneActivity.onSubmit(uiid);
		}
	};
	
	GoogleMap.CancelableCallback animationCallback  = new GoogleMap.CancelableCallback() {

		@Override
		public void onFinish() {
			// Runs once the camera reaches the tapped marker or cluster. onCancel does nothing, so
			// an interrupted animation leaves the layout as it was.
			View view = rootView.findViewById(R.id.markerLayout);
			ViewUtils.animateIn(zoneActivity, view, R.anim.info_window_fade_in);
		}
		
		@Override
		public void onCancel() {
		}
	};
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
	
		@Override
		public boolean onTouch(View mapview, MotionEvent event) {
			// Returning false does not consume the touch, so the overlay's normal handling of it
			// still runs while the detail layout fades out.
			View view = rootView.findViewById(R.id.markerLayout);
			ViewUtils.animateOut(zoneActivity, view, R.anim.info_window_fade_out);
			return false;
		}
	};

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
	public void setValue(View v, String value){
	}

	@Override
	public boolean isReadOnly(){
		return true;
	}
}
