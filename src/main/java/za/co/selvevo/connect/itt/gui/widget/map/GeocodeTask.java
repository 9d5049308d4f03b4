/*
 * Reverse-geocodes one latitude/longitude pair off the UI thread and hands the first matching
 * address to an AddressResultListener back on the UI thread. Nothing is delivered when no address
 * matches or the lookup fails.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeTask extends AsyncTask<Double, Void, List<Address>> {

	private static final String TAG = GeocodeTask.class.getSimpleName();
	private Activity activity;
	private AddressResultListener listener;

	public GeocodeTask(Activity activity, AddressResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public List<Address> doInBackground(Double... params) {
		return geocode(params);
	}

	/**
	 * Expects params[0] to be latitude and params[1] longitude, and asks for at most one result;
	 * any exception leaves the empty list in place.
	 */
	private List<Address> geocode(Double... params) {
		List<Address> result = new ArrayList<Address>();
		Double latitude = params[0];
		Double longitude = params[1];
		try {
			Geocoder mCoder = new Geocoder(activity, Locale.getDefault());
			result = mCoder.getFromLocation(latitude, longitude, 1);

		} catch (Exception ex) {
		} 
		return result;
	}

	@Override
	protected void onPostExecute(List<Address> result) {
		if (result != null && result.size() > 0) {
			Address address = result.get(0);
			listener.onAddressResult(address);
		}
	}
}
