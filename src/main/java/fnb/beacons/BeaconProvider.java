/*
 * Interface with a single method that supplies a list of b objects.
 */
package fnb.beacons;

import com.radiusnetworks.ibeacon.b;

import java.util.List;

public interface BeaconProvider
{
	List<b> getBeacons();
}
