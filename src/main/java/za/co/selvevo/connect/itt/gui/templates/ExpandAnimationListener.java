/*
 * Finishes a contact-list expand or collapse animation. It tells the list the animation has ended,
 * then relabels the toggle view from the list's expanded state.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.animation.Animation;

final class ExpandAnimationListener implements Animation.AnimationListener {
    final TemplateSMSComposeActivity activity;

    private ExpandAnimationListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    ExpandAnimationListener(TemplateSMSComposeActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // expanded is read only after onExpandFinished has run.
        this.activity.contactList.onExpandFinished();
        if (this.activity.contactList.expanded) {
            this.activity.toggleView.setText("Less       ");
        } else {
            this.activity.toggleView.setText("More...    ");
        }
    }
}
