/*
 * Turns gestures on a CarouselScrollView into CarouselScrollListener calls: drags go to onScrolled
 * and fast, long flings go to onFlung. onDown returns true so the detector keeps following the
 * gesture.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CarouselGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final CarouselScrollView scrollView;

    CarouselGestureListener(CarouselScrollView view)
    {
        super();
        scrollView = view;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A fling counts only when it covers more than 200px and is faster than 8000px/s
        // horizontally; a leftward fling means forward. The flung flag is set after every fling,
        // matched or not.
        if (e1.getX() - e2.getX() > 200F && Math.abs(velocityX) > 8000F)
        {
            scrollView.scrollListener.onFlung(true);
        } else
        if (e2.getX() - e1.getX() > 200F && Math.abs(velocityX) > 8000F)
        {
            scrollView.scrollListener.onFlung(false);
        }
        scrollView.flung = true;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Returning false leaves the drag unconsumed by the detector.
        scrollView.scrollListener.onScrolled(distanceX);
        return false;
    }
}
