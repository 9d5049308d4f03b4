package za.co.selvevo.connect.itt.gui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.session.StyleAttributes;

// List item layout that shows 2 fields.
public class ListItem2Layout extends FrameLayout {
    private static final String TAG = ListItem2Layout.class.getSimpleName();

    /**
     * Horizontal space in pixels kept between the two fields. It is 0 when the attribute is unset
     * or the single-argument constructor is used.
     */
    private int                 gap = 0;

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     */
    public ListItem2Layout( Context context ) {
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
    public ListItem2Layout( Context context, AttributeSet attrs ) {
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
     *            The default style.
     */
    public ListItem2Layout( Context context, AttributeSet attrs, int style ) {
        super( context, attrs, style );
        applyAttributes( context, attrs );
    }

    // Reads attribute set.
    private void applyAttributes( Context context, AttributeSet attrs ) {
        final TypedArray array = context.obtainStyledAttributes( attrs, StyleAttributes.ListItemLayout );
        // Index 0 of the ListItemLayout styleable is read as the gap. getDimensionPixelOffset
        // truncates the dimension to whole pixels.
        this.gap = array.getDimensionPixelOffset( 0, 0 );
        array.recycle();
    }

    /**
     * Requires children with ids left and right; if either is missing, findViewById returns null
     * and layout throws. The gap is reserved only in onMeasure, not applied here.
     */
    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        final int width = right - left;
        final int pl = this.getPaddingLeft();
        final int pr = this.getPaddingRight();
        final int pt = this.getPaddingTop();
        final int pb = this.getPaddingBottom();
        final int h = ( bottom - top ) - pt - pb;
        // Lay out the right view, vertically centred.
        final View aRoot = this.findViewById( R.id.right );
        final int aWidth = aRoot.getMeasuredWidth();
        final int aHeight = aRoot.getMeasuredHeight();
        // Example: height 100 with top and bottom padding 10 gives h 80. A child 41 high gets top
        // 10 + 19 = 29 and bottom 70, so an odd remainder sits below.
        aRoot.layout( width - aWidth - pr, pt + ( h - aHeight ) / 2, width - pr, pt + ( h - aHeight ) / 2 + aHeight );
        // Lay out the left view, vertically centred.
        final View iRoot = this.findViewById( R.id.left );
        final int iWidth = iRoot.getMeasuredWidth();
        final int iHeight = iRoot.getMeasuredHeight();
        // The left view is placed at its full measured width. Only the re-measure in onMeasure
        // keeps it clear of the right view.
        iRoot.layout( pl, pt + ( h - iHeight ) / 2, pl + iWidth, pt + ( h - iHeight ) / 2 + iHeight );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        final int pl = this.getPaddingLeft();
        final int pr = this.getPaddingRight();
        final int w = this.getMeasuredWidth() - pl - pr;
        final int pt = this.getPaddingTop();
        final int pb = this.getPaddingBottom();
        final int h = this.getMeasuredHeight() - pt - pb;
        final View leftRoot = this.findViewById( R.id.left );
        final View rightRoot = this.findViewById( R.id.right );
        final int leftWidth = leftRoot.getMeasuredWidth();
        final int rightWidth = rightRoot.getMeasuredWidth();
        // Only runs when both fields plus the gap do not fit. Otherwise the sizes from
        // super.onMeasure stand.
        if( leftWidth + rightWidth + this.gap > w ) {
            // Measure the right and left fields with a maximum size restriction.
            if( rightWidth > ( w - this.gap ) / 2 )
                rightRoot.measure( MeasureSpec.makeMeasureSpec( ( w - this.gap ) / 2, MeasureSpec.AT_MOST ),
                        MeasureSpec.makeMeasureSpec( h, MeasureSpec.AT_MOST ) );
            // This reads the right view's width after its possible re-measure, so it must run
            // second. Example: w 300, gap 20, right 100 wide gives the left view at most 180.
            leftRoot.measure( MeasureSpec.makeMeasureSpec( w - rightRoot.getMeasuredWidth() - this.gap, MeasureSpec.AT_MOST ),
                    MeasureSpec.makeMeasureSpec( h, MeasureSpec.AT_MOST ) );
        }
    }
}
