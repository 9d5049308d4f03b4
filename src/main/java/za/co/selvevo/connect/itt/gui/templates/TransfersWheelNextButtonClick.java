/*
 * Each click moves the wheel it was built with one item forward, animated; a null wheel makes the
 * click do nothing. What happens past the last item is left to WheelView.setCurrentItem.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;

final class TransfersWheelNextButtonClick implements View.OnClickListener
{
    final TemplateTransfersViewActivity activity;
    final WheelView wheel;

    TransfersWheelNextButtonClick(
            final TemplateTransfersViewActivity activity, final WheelView wheel)
    {
        this.activity = activity;
        this.wheel = wheel;
    }

    @Override
    public void onClick(View v)
    {
        if (wheel != null)
        {
            wheel.setCurrentItem(wheel.currentItem + 1, true);
        }
    }
}
