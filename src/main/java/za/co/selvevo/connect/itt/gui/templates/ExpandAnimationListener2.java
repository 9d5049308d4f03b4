/*
 * When the contact list's expand or collapse animation ends, flips the list's collapsed state and
 * relabels the toggle: "Less" if the flip leaves it collapsed, "More..." otherwise. Start and
 * repeat events are ignored.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.animation.Animation;

final class ExpandAnimationListener2 implements Animation.AnimationListener
{
    final TemplateSMSConversationViewActivity activity;

    ExpandAnimationListener2(
            final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.contactList.toggleCollapsed();

        if (activity.contactList.collapsed)
        {
            activity.toggleView.setText("Less       ");
        }
        else
        {
            activity.toggleView.setText("More...    ");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
