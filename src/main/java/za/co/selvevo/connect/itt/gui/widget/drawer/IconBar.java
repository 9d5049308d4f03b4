/*
 * Lays its children out in one row of equal-width slots, each as wide as the widest child and as
 * tall as the tallest. onMeasure must run first, since it stores those slot sizes for onLayout.
 * Inside each child, onLayout then recentres the icon and places the counter over the icon's right
 * edge.
 */
package za.co.selvevo.connect.itt.gui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.selvevo.connect.itt.R;
import android.util.Log;

public class IconBar extends ViewGroup {
    private static final String TAG = IconBar.class.getSimpleName();

    private int itemWidth;
    private int itemHeight;

    public IconBar(Context context) {
        super(context);

        itemWidth = 0;
        itemHeight = 0;
    }

    public IconBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemWidth = 0;
        itemHeight = 0;
    }

    public IconBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        itemWidth = 0;
        itemHeight = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "onLayout [" + getChildCount() + "][" + getWidth() + "]");

        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            int width = child.getMeasuredWidth();

            // Each child is centred in its slot: for a slot width of 60 and a child of width 40,
            // the remainder 20 gives an offset of 10.
            int remainder = itemWidth - width;
            int offset = remainder / 2;

            // Layout parent
            child.layout(left + offset, 0, (left + offset + width), itemHeight);

            // Layout icon
            ImageView icon = (ImageView) child.findViewById(R.id.icon);
            // Every child must contain an icon view and a counter view, or the lookups return null
            // and layout fails. The icon is centred across the child's own width and keeps its
            // measured top and bottom.
            int iconLeft = (width / 2) - (icon.getMeasuredWidth() / 2);
            icon.layout(iconLeft, icon.getTop(), iconLeft + icon.getMeasuredWidth(), icon.getBottom());

            // Layout counter
            TextView counter = (TextView) child.findViewById(R.id.counter);
            // The counter is centred on the icon's right edge, so the icon has to be laid out
            // first for getRight to return this pass's value.
            int countLeft = icon.getRight() - (counter.getMeasuredWidth() / 2);
            counter.layout(countLeft, counter.getTop(), countLeft + counter.getMeasuredWidth(), counter.getBottom());

            left += itemWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure [" + getChildCount() + "]");

        // Measure children(items)
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // Retain widest column
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }

        // Remember column width as we will use this in onLayout to align children
        itemWidth = width;
        itemHeight = height;

        // The bar's size comes from its children alone: slot width times child count, by the
        // tallest child. For example, three children whose widest is 60 give a bar 180 pixels
        // wide.
        setMeasuredDimension(itemWidth * getChildCount(), itemHeight);
    }


}
