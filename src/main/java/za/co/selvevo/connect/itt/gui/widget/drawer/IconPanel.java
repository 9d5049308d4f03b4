/*
 * Arranges children in a wrapping grid of equal cells, each as wide as the widest child and as
 * tall as the tallest. onMeasure records those cell sizes. Until a measure pass has run with
 * children, computeHeight returns 0, computeRowCount returns 1 and onLayout places nothing.
 * computeHeight and computeRowCount simulate the row wrapping to give the grid's height and row
 * count, while onLayout places the cells centred across the width.
 */
package za.co.selvevo.connect.itt.gui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A container view group that will attempt to layout its children using a grid layout
 */
public class IconPanel extends ViewGroup {
    private static final String TAG = IconPanel.class.getSimpleName();

    private int columnWidth;
    private int rowHeight;

    public IconPanel(Context context) {
        super(context);

        columnWidth = 0;
        rowHeight = 0;
    }

    public IconPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        columnWidth = 0;
        rowHeight = 0;
    }

    public IconPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        columnWidth = 0;
        rowHeight = 0;
    }

    /**
     * Walks the children left to right, starting a new row when the next cell would pass the
     * view's width, and returns the bottom of the last row. With a width of 300, a cell width of
     * 80 and a row height of 50, three cells fit per row, so 7 children give 3 rows and a height
     * of 150. Any Throwable is swallowed and the height reached so far is returned.
     */
    public int computeHeight() {
        int height = 0;
        try {
            // Measure children(items)

            if (getChildCount() == 0)
                return 0;

            if (columnWidth <= 0)
                return 0;

            // Get padding
            int paddingLeft = 0;
            int paddingTop = 0;
            int paddingRight = 0;

            // Column sizing
            int column = 0;
            int row = paddingTop;
            int columnsPerRow = getWidth() - paddingLeft - paddingRight;

            int iWidth = columnWidth + paddingLeft + paddingRight;
            int iHeight = rowHeight;

            for (int i = 0; i < getChildCount(); i++) {
                if ((column + iWidth) > columnsPerRow) {
                    row += iHeight;
                    column = 0;
                }

                column += iWidth;
                height = row + iHeight;
            }
        }
        catch (Throwable t) {
        }
        return height;
    }

    /**
     * Uses the same wrapping as computeHeight but counts rows from 1, so an empty or unmeasured
     * panel reports one row; the same 7 children in 300 pixels give 3.
     */
    public int computeRowCount() {
        int rowCount = 1;

        try {
            // Measure children(items)
            if (getChildCount() == 0)
                return rowCount;

            if (columnWidth <= 0)
                return rowCount;

            // Get padding
            int paddingLeft = 0;
            int paddingRight = 0;

            // Column sizing
            int column = 0;
            int columnsPerRow = getWidth() - paddingLeft - paddingRight;

            int iWidth = columnWidth + paddingLeft + paddingRight;

            for (int i = 0; i < getChildCount(); i++) {
                if ((column + iWidth) > columnsPerRow) {
                    column = 0;
                    rowCount++;
                }

                column += iWidth;
            }
        }
        catch (Throwable t) {
        }

        return rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        try {
            // Measure children(items)
            if (getChildCount() == 0)
                return;

            if (columnWidth <= 0)
                return;

            // Get padding
            int paddingLeft = 0;
            int paddingTop = 0;

            // Column sizing
            int column = paddingLeft;
            int row = paddingTop;
            // Here each row holds a whole number of cells and the spare width is split between
            // both sides. For a width of 300 and a cell of 80, columnsPerRow is 3, leftPad 30 and
            // rightPad 270, so cells start at 30, 110 and 190 and the fourth child wraps.
            int columnsPerRow = getWidth() / columnWidth;

            int leftPad = getWidth() - (columnWidth * columnsPerRow);
            leftPad = leftPad / 2;

            int rightPad = getWidth() - (leftPad);

            column = leftPad;

            int iWidth = columnWidth;
            int iHeight = rowHeight;

            for (int i = 0; i < getChildCount(); i++) {

                View child = getChildAt(i);
                int width = child.getMeasuredWidth();

                int remainder = columnWidth - width;
                // Each child is centred horizontally in its cell and laid out at the full row
                // height.
                int offset = remainder / 2;

                if ((column + iWidth) > rightPad) {
                    row += iHeight;
                    column = leftPad;
                }

                child.layout(column + offset, row, column + offset + width, row + iHeight);

                column += iWidth;
            }
        }
        catch (Throwable ignore) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure children(items)
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }

        // Remember column width as we will use this in onLayout to align children
        columnWidth = width;
        rowHeight = height;

        // The panel's own size is left to the default ViewGroup measuring from the specs; only the
        // cell sizes come from the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
