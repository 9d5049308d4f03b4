/*
 * Scroll view whose touch handling and scrollTo calls are gated by scrollEnabled. When the flag is
 * false, the view does not intercept touches, does not take a new gesture and does not move.
 * Otherwise it behaves as its GrayScrollView parent.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ServicesScrollView extends GrayScrollView {

    private static final String TAG = ServicesScrollView.class.getSimpleName();
    
    private boolean scrollEnabled = true;
    private Integer initialScroll;

    public ServicesScrollView(Context context) {
        super(context);
    }

    public ServicesScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServicesScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves every touch to the child views.
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout (changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean processed = false;
        // Only ACTION_DOWN is gated. Returning false for it while disabled means this view does
        // not receive the rest of that gesture, so its later actions normally never reach the
        // default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollEnabled) {
                    processed = super.onTouchEvent(ev);
                }

                break;
            default:
                processed = super.onTouchEvent(ev);
        }
        
        return processed;
    }

    @Override
    public void scrollTo (int x, int y) {
        // Blocks scrolls made in code as well as finger scrolling while disabled.
        if (scrollEnabled) {
            super.scrollTo (x, y);
        }
    }

    public void setInitialScroll (int scroll) {
        this.initialScroll = scroll;
    }
}
