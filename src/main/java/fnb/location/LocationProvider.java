/*
 * Abstract base shared by the location providers. It resolves the LocationManager and
 * TelephonyManager once and holds the position and cell values as volatile strings that subclasses
 * write and their writeXml reads. A ProviderEventHandler routes ENABLE_GPS and DISABLE_GPS events
 * to start and stop.
 */
package fnb.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

public abstract class LocationProvider extends BaseEntity {

    protected final Context context;

    protected final LocationManager locationManager;
    protected final TelephonyManager telephonyManager;

    /**
     * Volatile so a value written by one thread is seen by readers on another. Empty strings, not
     * null, mean no value yet, which updateFromDevice relies on.
     */
    protected volatile boolean enabled = false;
    protected volatile String latitude = "";
    protected volatile String longitude = "";
    protected volatile String altitude = "";
    protected volatile String accuracy = "";
    protected volatile String cid = "";
    protected volatile String lac = "";

    protected volatile Location lastLocation;

    private EventListener eventListener = new ProviderEventHandler(this);

    public LocationProvider(final Context context) {
        super("gps");
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Both registrations use the same handler, so either event type reaches
        // ProviderEventHandler.onEvent.
        ViewUtils.registerEventListener(context, eventListener, new Event.Filter(EventType.DISABLE_GPS));
        ViewUtils.registerEventListener(context, eventListener, new Event.Filter(EventType.ENABLE_GPS));
    }


    public abstract void start();
    public abstract void stop();


    /**
     * Takes the location values of the given device when this provider
     * has neither latitude nor longitude yet and the device has location enabled.
     *
     * @param watchDevice the device whose location values are copied
     */
    public final void updateFromDevice(final WatchDevice watchDevice) {
        // Device values are copied only while both own coordinates are still empty, so a fix
        // already stored is never overwritten. Once copied, the coordinates are non-empty and
        // later calls do nothing.
        if (latitude.length() == 0
                && longitude.length() == 0
                && watchDevice.locationEnabled
                && watchDevice.longitude.length() > 0
                && watchDevice.latitude != null && watchDevice.latitude.length() > 0) {

            latitude = watchDevice.latitude;
            longitude = watchDevice.longitude;
            altitude = watchDevice.altitude;
            accuracy = watchDevice.accuracy;
            enabled = watchDevice.locationEnabled;
        }
    }
}
