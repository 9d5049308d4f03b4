/*
 * Applies stored layout parameters to the activity's window, then adds FLAG_DIM_BEHIND so that any
 * dim amount in those parameters takes effect.
 */
package za.co.selvevo.connect.itt.gui;

import android.view.WindowManager;

final class WindowAttributesRunnable implements Runnable {
    final PushCallViewActivity    activity;
    final WindowManager.LayoutParams params;

    WindowAttributesRunnable( PushCallViewActivity activity,
            WindowManager.LayoutParams attrs ) {
        this.activity = activity;
        this.params = attrs;
    }

    @Override
    final public void run() {
        this.activity.getWindow().setAttributes( this.params );
        // addFlags must come after setAttributes, because setAttributes replaces the window flags
        // with those in params.
        this.activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
    }
}
