/*
 * HorizontalScrollView that feeds every touch both to its own handling and to a GestureDetector.
 * It reports drags, flings and releases to the CarouselScrollListener given to
 * setOnScrollListener. That listener must be set before the first touch, because the gesture and
 * touch helpers call it directly.
 */
package za.co.selvevo.connect.itt.gui.widget.buttoncarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CarouselScrollView extends HorizontalScrollView
{
    boolean flung;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    CarouselScrollListener scrollListener;
    private View.OnTouchListener touchListener;

    public CarouselScrollView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        flung = false;
        touchListener = new CarouselTouchListener(this);
        gestureListener = new CarouselGestureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setSmoothScrollingEnabled(true);
        setOnTouchListener(touchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The superclass dispatch runs first and its result is dropped; the detector's result is
        // returned instead.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    public void setOnScrollListener(CarouselScrollListener listener)
    {
        scrollListener = listener;
    }
}
