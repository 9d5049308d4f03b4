/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

import com.google.android.gms.maps.model.LatLng;

/** A clustered item: a() is its position. */
public interface b {
    LatLng a();
}
