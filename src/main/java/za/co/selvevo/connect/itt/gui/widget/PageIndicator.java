/*
 * Draws a horizontal row of dots, one per page. The dot for the current page gets the selected
 * background and every other dot the unselected one. setPageCount rebuilds the dots and must run
 * before setCurrentPage, which only restyles existing children.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import za.co.selvevo.connect.session.R;

public final class PageIndicator extends LinearLayout {
    public PageIndicator (Context context) {
        super (context);
    }

    public PageIndicator (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public final void setPageCount (int pageCount) {
        // Clears the old dots without a layout pass per removal; a zero or negative count leaves
        // the row empty.
        removeAllViewsInLayout();
        
        LayoutInflater inflater = LayoutInflater.from (getContext());

        for (int i = 0; i < pageCount; i++) {
            View item = inflater.inflate (R.layout.widget_page_indicator_item, null);
            addView (item);
        }
        
        requestLayout();
        invalidate();
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate ();

        // onFinishInflate runs only for instances inflated from XML; instances built in code keep
        // LinearLayout's default orientation, which is also horizontal.
        setOrientation (HORIZONTAL);
    }
    
    public final void setCurrentPage (int page) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt (i);

            // A page index outside 0 to childCount - 1 leaves every dot unselected.
            if (i == page) {
                item.findViewById (R.id.page_indicator_dot).setBackgroundResource (R.drawable.shape_dot_selected);
            } else {
                item.findViewById (R.id.page_indicator_dot).setBackgroundResource (R.drawable.shape_dot_unselected);
            }
        }
    }
}
