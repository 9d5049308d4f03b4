/*
 * Feeds each map camera move back into a MapPickerControl. It stores the new centre as the
 * control's latitude and longitude and starts a GeocodeTask, whose address arrives in the
 * control's onAddressResult. It also tags the control's root view with the key and a "lat,lon"
 * value.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import za.co.selvevo.connect.session.R;

final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

    final MapPickerControl owner;
    final Activity activity;

    CameraChangeListener(MapPickerControl owner, Activity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        final LatLng latlon = cameraPosition.target;
        owner.latitude = latlon.latitude;
        owner.longitude = latlon.longitude;
        GeocodeTask geocodeTask = new GeocodeTask(activity, owner);
        geocodeTask.execute(owner.latitude, owner.longitude);

        owner.rootView.setTag(R.string.KEY, owner.key);
        // Each double goes through %s as Double.toString, so -33.9 and 18.4 give "-33.9,18.4".
        owner.rootView.setTag(R.string.VALUE, String.format("%s,%s", owner.latitude, owner.longitude));
    }
}
