/*
 * Shows the geofences read by GeofenceLoader as list rows, in place of cached template data. The
 * list is loaded once in the constructor and never refreshed, so getCount and getView both work
 * from that fixed snapshot, and the data is always reported as loaded.
 */
package fnb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Geofence;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.loc.GeofenceLoader;

public final class GeofenceListAdapter extends SectionedListAdapter {

	private List<Geofence> geofences;
    private Context context;

	public GeofenceListAdapter(Activity activity, Template template) {
		super(activity, template, false);
        this.context = activity;
        GeofenceLoader loader = new GeofenceLoader(activity);
		this.geofences = loader.loadGeofences();
	}
	
	@Override
	public final boolean isDataLoaded() {
		return true;
	}
	
	@Override
	public final int getCount() {
		return geofences.size();
	}

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        Geofence geofence = geofences.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and the recycled view is ignored. Example: a
        // radius of 150 shows as "150m" on the right.
        View v = inflater.inflate(R.layout.template_listitem3, null);
        ((TextView) v.findViewById(R.id.topleft)).setText(geofence.id);
        ((TextView) v.findViewById(R.id.bottomleft)).setText(geofence.latitude + ", " + geofence.longitude);
        ((TextView) v.findViewById(R.id.right)).setText(geofence.radius + "m");
        return v;
    }
}
