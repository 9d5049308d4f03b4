/*
 * Callback that receives the first address a GeocodeTask resolves for a coordinate.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.location.Address;

public interface AddressResultListener {

    public void onAddressResult(Address address);

}
