/*
 * Forwards each clicked row's view to the activity's onClick; the activity passed in must be a
 * ZoneActivity, or a click throws ClassCastException.
 */
package fnb.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import za.co.selvevo.connect.itt.gui.ZoneActivity;

public final class ZoneItemClickListener implements AdapterView.OnItemClickListener {
    private Activity activity;

    final ZoneConfig owner;

    public ZoneItemClickListener(ZoneConfig owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ((ZoneActivity) activity).onClick(view);
    }
}
