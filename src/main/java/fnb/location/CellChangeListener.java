/*
 * Forwards each cell location change to the owning AndroidGpsProvider's updateCellInfo, so its cid
 * and lac stay current.
 */
package fnb.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class CellChangeListener extends PhoneStateListener {

    final AndroidGpsProvider owner;

    CellChangeListener(final AndroidGpsProvider owner) {
        this.owner = owner;
    }


    @Override
    public final void onCellLocationChanged(final CellLocation location) {
        owner.updateCellInfo();
    }
}
