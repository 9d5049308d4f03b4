/*
 * After a wheel stops scrolling, asks the transfers activity's wheel sync to re-sync the second
 * wheel and rebind the selected entities to the screen's controls.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.widget.wheel.OnWheelScrollListener;

final class TransfersWheelStopListener implements OnWheelScrollListener
{
    final TemplateTransfersViewActivity activity;

    TransfersWheelStopListener(final TemplateTransfersViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrollingFinished()
    {
        activity.wheelSync.notifyItemsChanged();
    }
}
