/*
 * Records, once at construction, whether Google Play services is available on the device. writeXml
 * emits that alongside a fixed enabled flag as a geofence element. The availability is the raw
 * status code from GoogleApiAvailability, written as its decimal string.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class GeofenceInfo extends BaseEntity {

    private final boolean enabled = true;
    private final int playServicesAvailability;

    public GeofenceInfo(final Context context) {
        super("geofence");
        this.playServicesAvailability = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "geofence");
        serializer.attribute(null, "enabled", String.valueOf(this.enabled));
        serializer.attribute(null, "playservicesavailability", String.valueOf((this.playServicesAvailability)));
        serializer.endTag(null, "geofence");
    }

}
