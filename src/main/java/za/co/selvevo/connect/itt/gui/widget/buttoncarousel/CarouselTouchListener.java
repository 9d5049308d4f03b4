/*
 * Touch listener that asks the carousel to snap when a touch lifts, unless the view's flung flag
 * is set, and consumes every event it sees.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

import android.view.MotionEvent;
import android.view.View;

final class CarouselTouchListener implements View.OnTouchListener
{
    final CarouselScrollView scrollView;

    CarouselTouchListener(CarouselScrollView view)
    {
        scrollView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Action 1 is MotionEvent.ACTION_UP; the flag is cleared after every event, whatever its
        // action.
        if (event.getAction() == 1)
        {
            if (!scrollView.flung)
            {
                scrollView.scrollListener.onScrollEnded();
            }
        }
        scrollView.flung = false;
        return true;
    }
}
