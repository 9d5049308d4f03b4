/*
 * Runnable posted by ViewUtils.showDelayed that sets its view VISIBLE and plays the keypad-keys
 * animation, even if the view was already showing.
 */
package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import za.co.selvevo.connect.session.R;

final class KeypadShowRunnable implements Runnable {

    final View view;

    final Context context;

    final int animRes;

    KeypadShowRunnable(View view, Context context) {

        this.view = view;
        this.context = context;
        // The animation resource is fixed here, whereas DelayedShowRunnable takes it from the
        // caller.
        this.animRes = R.anim.keypad_keys_show;
    }

    @Override
    public final void run() {

        view.setVisibility(View.VISIBLE);
        Animation fadeInKeypadAnimation = AnimationUtils.loadAnimation(context, animRes);
        view.startAnimation(fadeInKeypadAnimation);
    }
}
