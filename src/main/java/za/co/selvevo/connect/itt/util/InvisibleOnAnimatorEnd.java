/*
 * Animator listener that leaves its view INVISIBLE once the animator ends; ViewUtils.hide attaches
 * it to the shrinking circular reveal, so the view keeps its layout space, unlike with GONE.
 */
package za.co.selvevo.connect.itt.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class InvisibleOnAnimatorEnd extends AnimatorListenerAdapter {

    final View view;

    InvisibleOnAnimatorEnd(View view) {

        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {

        super.onAnimationEnd(animation);
        view.setVisibility(View.INVISIBLE);
    }
}
