/*
 * A HorizontalScrollView whose only addition is a private tab index, set to zero by each of its
 * three constructors; all scrolling and child handling come from the base class.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalTabBar extends HorizontalScrollView {
    private static final String TAG = HorizontalTabBar.class.getSimpleName();

    // State values
    private int tabIndex;

    public HorizontalTabBar(Context context) {
        super(context);
        tabIndex = 0;
    }

    public HorizontalTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabIndex = 0;
    }

    public HorizontalTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabIndex = 0;
    }



}
