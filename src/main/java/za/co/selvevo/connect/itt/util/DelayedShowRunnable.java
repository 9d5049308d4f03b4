/*
 * Runnable that, when run, makes a hidden view visible and plays a view animation loaded from the
 * given resource id.
 */
package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class DelayedShowRunnable implements Runnable {

    final View view;

    final Context context;

    final int animRes;

    DelayedShowRunnable(View view, Context context, int animRes) {

        this.view = view;
        this.context = context;
        this.animRes = animRes;
    }

    @Override
    public final void run() {

        // The visibility check stops a view that is already shown from replaying its entrance
        // animation if this runnable is posted more than once.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, animRes);
            view.startAnimation(fadeInAnimation);
        }
    }
}
