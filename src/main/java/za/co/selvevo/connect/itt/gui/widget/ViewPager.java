/*
 * Ignores all touch input, and so all swiping, when its adapter reports a real count of exactly
 * one page; otherwise it behaves as the support ViewPager. Any adapter set on it must be a
 * LoopingPagerAdapter.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class ViewPager extends android.support.v4.view.ViewPager {
    public ViewPager (Context context) {
        super (context);
    }

    public ViewPager (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent (MotionEvent ev) {
        // Any other adapter type throws ClassCastException on the first touch.
        LoopingPagerAdapter adapter = (LoopingPagerAdapter) this.getAdapter();

        boolean intercept = adapter != null
                && adapter.getRealCount () == 1;

        return (intercept) ?
                false : super.onInterceptTouchEvent (ev);
    }

    @SuppressLint ("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent (MotionEvent ev) {
        return (this.getAdapter() != null
                && ((LoopingPagerAdapter) this.getAdapter()).getRealCount () == 1) ?
                false : super.onTouchEvent (ev);
    }
}
