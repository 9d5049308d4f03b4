/*
 * Forwards each cell location change to the owning FusedGpsProvider's updateCellInfo, keeping its
 * cid and lac strings current while it is registered.
 */
package fnb.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class FusedCellChangeListener extends PhoneStateListener {

    final FusedGpsProvider owner;

    FusedCellChangeListener(final FusedGpsProvider owner) {
        this.owner = owner;
    }


    @Override
    public final void onCellLocationChanged(final CellLocation location) {
        owner.updateCellInfo();
    }
}
