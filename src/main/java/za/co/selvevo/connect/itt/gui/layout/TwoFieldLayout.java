package za.co.selvevo.connect.itt.gui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.session.StyleAttributes;

/**
 * Layout that places two children side by side at the bottom.
 */
public class TwoFieldLayout extends FrameLayout {
    private static final String TAG = TwoFieldLayout.class.getSimpleName();

    /**
     * Minimum space in pixels between the two columns, read from index 0 of the ListItemLayout
     * styleable. It is 0 when unset.
     */
    private int                 gap = 0;

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     */
    public TwoFieldLayout( Context context ) {
        super( context );
    }

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     * @param attrs
     *            The attribute set.
     */
    public TwoFieldLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyAttributes( context, attrs );
    }

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     * @param attrs
     *            The attribute set.
     * @param style
     *            The default style
     */
    public TwoFieldLayout( Context context, AttributeSet attrs, int style ) {
        super( context, attrs, style );
        applyAttributes( context, attrs );
    }

    // Reads attribute set.
    private void applyAttributes( Context context, AttributeSet attrs ) {
        final TypedArray array = context.obtainStyledAttributes( attrs, StyleAttributes.ListItemLayout );
        this.gap = array.getDimensionPixelOffset( 0, 0 );
        array.recycle();
    }

    /**
     * Uses the first two children, so at least two are required; otherwise getChildAt returns null
     * and layout throws.
     */
    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        final View left2 = this.getChildAt( 0 );
        final View right2 = this.getChildAt( 1 );

        final int width = right - left;
        final int height = bottom - top;

        final int pl = this.getPaddingLeft();
        final int pr = this.getPaddingRight();
        final int leftWidth = left2.getMeasuredWidth();
        final int rightWidth = right2.getMeasuredWidth();

        // Both children sit flush on the bottom edge. Left and right padding apply, but bottom
        // padding does not.
        left2.layout( pl, height - left2.getMeasuredHeight(), pl + leftWidth, height );
        right2.layout( width - pr - rightWidth, height - right2.getMeasuredHeight(), width - pr, height );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        final Resources res = this.getResources();

        final View etLeft = this.getChildAt( 0 );
        final View etRight = this.getChildAt( 1 );

        final int w = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();

        final int wLeft = etLeft.getMeasuredWidth();
        final int wRight = etRight.getMeasuredWidth();
        final int requiredWidth = wLeft + wRight + gap;

        // Only runs when both columns plus the gap are wider than the space inside the padding.
        // Otherwise the sizes from super.onMeasure stand.
        if( requiredWidth > w ) {
            // Shrink both columns in proportion to their widths.
            final int minSpaceLeft = (int) ( 12 * res.getDisplayMetrics().density );
            // The excess is taken from each column in proportion to its width, but left never
            // drops below 12dp. Example: w 200, gap 10, widths 150 and 90 give left 119 and right
            // 71.
            final int maxLeft = Math.max( minSpaceLeft, wLeft - ( requiredWidth - w ) * wLeft / ( wLeft + wRight ) );
            final int maxRight = w - gap - maxLeft;

            // The height spec is passed through unchanged, so only the widths are limited.
            etLeft.measure( MeasureSpec.makeMeasureSpec( maxLeft, MeasureSpec.AT_MOST ), heightMeasureSpec );
            etRight.measure( MeasureSpec.makeMeasureSpec( maxRight, MeasureSpec.AT_MOST ), heightMeasureSpec );
        }
    }
}
