/*
 * Starts FusedGpsProvider in an app that has Google Play services marked as installed, both
 * location permissions granted and the GPS provider enabled. It then delivers one simulated fix
 * and checks the gps XML element that the provider writes. The main looper is idled after start
 * and after the fix, so queued callbacks run before the next step. The expected output shows the
 * fix's coordinates and accuracy copied through unchanged.
 */
package fnb.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Xml;

import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlSerializer;

@RunWith(RobolectricTestRunner.class)
public class FusedGpsProviderTest {

    @Test
    public void gpsElementCarriesDeliveredLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Adds the Google Play services package name to the shadow package manager, so the app
        // sees it as installed.
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FusedGpsProvider provider = new FusedGpsProvider(app);
        provider.start();
        // Runs the main-thread work queued by start before the fix is simulated. The second idle,
        // after simulateLocation, delivers the location callback.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.107654);
        fix.setLongitude(28.056702);
        fix.setAccuracy(12.5f);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        provider.writeXml(serializer);
        // flush pushes the buffered output into the writer without ending the document.
        serializer.flush();
        // Altitude prints as 0.0 because the fix never sets one, and cid and lac are written as
        // empty attributes.
        assertEquals("<gps enabled=\"true\" latitude=\"-26.107654\" longitude=\"28.056702\" altitude=\"0.0\""
                + " accuracy=\"12.5\" cid=\"\" lac=\"\" />", out.toString());
    }
}
