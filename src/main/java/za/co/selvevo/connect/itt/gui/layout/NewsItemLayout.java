/*
 * Lays out a news item card using fixed fractions of its background child. The background is
 * centred in the layout, and the icon, holder, item overlay and backdrop are placed inside it at
 * offsets scaled from the background's measured size. onMeasure lets FrameLayout measure every
 * child first, then remeasures the holder, overlay and backdrop to exact sizes derived from the
 * background, so onLayout relies on that measure pass.
 */
package za.co.selvevo.connect.itt.gui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.session.R;

public class NewsItemLayout extends FrameLayout {
    private final static String TAG = NewsItemLayout.class.getSimpleName();

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     */
    public NewsItemLayout( Context context ) {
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
    public NewsItemLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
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
    public NewsItemLayout( Context context, AttributeSet attrs, int style ) {
        super( context, attrs, style );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        // Children with the ids background, icon, holder, item_overlay and backdrop must exist.
        // findViewById returns null for a missing one, and the layout call on it then throws.
        final View background = this.findViewById( R.id.background );
        final int backgroundWidth = background.getMeasuredWidth();
        final int backgroundHeight = background.getMeasuredHeight();

        // Centres the background. For example, a 400-wide layout with a 300-wide background gives
        // fillerLeft (400-300)/2 = 50.
        final int fillerLeft = ( right - left - backgroundWidth ) / 2;
        final int fillerTop = ( bottom - top - backgroundHeight ) / 2;

        // Child positions and sizes as fractions of the background.
        final int iconLeft = (int) ( Math.round( 0.026 * backgroundWidth ) );
        final int iconTop = (int) ( Math.round( 0.0689 * backgroundHeight ) );
        // Example for a 320 x 116 background: icon left round(8.32)=8, top round(7.99)=8, width
        // round(76.0)=76, height round(99.99)=100.
        final int iconWidth = (int) ( Math.round( 0.2375 * backgroundWidth ) );
        final int iconHeight = (int) ( Math.round( 0.862 * backgroundHeight ) );

        final int holderLeft = (int) ( Math.round( 0.2781 * backgroundWidth ) );
        final int holderTop = (int) ( Math.round( 0.0689 * backgroundHeight ) );
        // With the same 320 x 116 background, the holder has left round(88.99)=89 and width
        // round(222.72)=223. It ends at 312, leaving an 8 px right margin that matches the icon's
        // left margin.
        final int holderWidth = (int) ( Math.round( 0.696 * backgroundWidth ) );
        final int holderHeight = (int) ( Math.round( 0.862 * backgroundHeight ) );

        background.layout( fillerLeft, fillerTop, fillerLeft + backgroundWidth, fillerTop + backgroundHeight );

        final View iconOverlay = this.findViewById( R.id.icon );
        // The icon is not remeasured in onMeasure. It is placed in this computed box whatever its
        // own measured size is.
        iconOverlay.layout( fillerLeft + iconLeft, fillerTop + iconTop, fillerLeft + iconLeft + iconWidth, fillerTop + iconTop + iconHeight );
        final View holderOverlay = this.findViewById( R.id.holder );
        holderOverlay.layout( fillerLeft + holderLeft, fillerTop + holderTop, fillerLeft + holderLeft + holderWidth, fillerTop + holderTop + holderHeight );
        final View itemOverlay = this.findViewById( R.id.item_overlay );
        // The item overlay spans from the icon's top-left corner to the holder's bottom-right
        // corner. In the 320 x 116 example that is 8..312 across and 8..108 down.
        itemOverlay.layout( fillerLeft + iconLeft, fillerTop + iconTop, fillerLeft + holderLeft + holderWidth, fillerTop + holderTop + holderHeight );
        final View backdropOverlay = this.findViewById( R.id.backdrop );
        // The backdrop takes the same rectangle as the item overlay.
        backdropOverlay.layout( fillerLeft + iconLeft, fillerTop + iconTop, fillerLeft + holderLeft + holderWidth, fillerTop + holderTop + holderHeight );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // super.onMeasure measures all children first, so the background's measured size is
        // available below.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        final View background = this.findViewById( R.id.background );
        final View holder = this.findViewById( R.id.holder );
        final View itemOverlay = this.findViewById( R.id.item_overlay );
        final View backdrop = this.findViewById( R.id.backdrop );
        final int backgroundWidth = background.getMeasuredWidth();
        final int backgroundHeight = background.getMeasuredHeight();
        // These fractions must match those used for the holder in onLayout (0.696 and 0.862).
        // Otherwise the holder is measured at one size and laid out at another.
        final int holderWidth = (int) ( Math.round( 0.696 * backgroundWidth ) );
        final int holderHeight = (int) ( Math.round( 0.862 * backgroundHeight ) );

        holder.measure( MeasureSpec.makeMeasureSpec( holderWidth, MeasureSpec.EXACTLY ),
                MeasureSpec.makeMeasureSpec( holderHeight, MeasureSpec.EXACTLY ) );
        // Measured with EXACTLY at the background's full size, independent of the rectangle
        // onLayout later gives it.
        itemOverlay.measure( MeasureSpec.makeMeasureSpec( backgroundWidth, MeasureSpec.EXACTLY ),
                MeasureSpec.makeMeasureSpec( backgroundHeight, MeasureSpec.EXACTLY ) );
        backdrop.measure( MeasureSpec.makeMeasureSpec( backgroundWidth, MeasureSpec.EXACTLY ),
                MeasureSpec.makeMeasureSpec( backgroundHeight, MeasureSpec.EXACTLY ) );
    }
}
