/*
 * Animation listener that sets its view to GONE when the animation ends; ViewUtils.animateOut
 * attaches it so that a fade-out ends with the view taking no layout space.
 */
package za.co.selvevo.connect.itt.util;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEnd implements Animation.AnimationListener {

    final View view;

    HideOnAnimationEnd(View view) {

        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
