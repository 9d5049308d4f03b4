/*
 * Lays out an SMS entry row with each child centred vertically. The send button sits at the right
 * padding edge, an optional media button at the left padding edge, and the text field fills the
 * space between them. onMeasure measures the children and sets the height from the taller of the
 * text field and send button. onLayout places the send button first because the text field's right
 * edge is taken from the send button's left. setMediaButtonEnabled only stores the flag and does
 * not request a layout; the flag is read on the next measure and layout pass.
 */
package za.co.selvevo.connect.itt.gui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.session.R;

/**
 * SMS entry panel.
 */
public class SMSEditPanelLayout extends FrameLayout {
    private final static String TAG                = SMSEditPanelLayout.class.getSimpleName();
    /**
     * Starts false, so by default the media button is neither measured nor positioned.
     */
    private boolean             mediaButtonEnabled = false;

    /**
     * Creates a new instance of this class.
     * 
     * @param context
     *            The context.
     */
    public SMSEditPanelLayout( Context context ) {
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
    public SMSEditPanelLayout( Context context, AttributeSet attrs ) {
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
    public SMSEditPanelLayout( Context context, AttributeSet attrs, int style ) {
        super( context, attrs, style );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        final View mediaButton = this.findViewById( R.id.media );
        final View editText = this.findViewById( R.id.editText1 );
        final View sendButton = this.findViewById( R.id.send );

        final int w = this.getWidth();
        final int h = this.getHeight();
        final int contentLeft = this.getPaddingLeft();
        final int contentRight = w - this.getPaddingRight();

        final int sendTop = ( h - sendButton.getMeasuredHeight() ) / 2;
        // Centring uses the full height, ignoring top and bottom padding. With h 60 and a 41-high
        // button, top is 9 and bottom is 51, so the laid-out height is 42.
        final int sendBottom = h - ( h - sendButton.getMeasuredHeight() ) / 2;
        sendButton.layout( contentRight - sendButton.getMeasuredWidth(), sendTop, contentRight, sendBottom );

        final int mediaTop = ( h - mediaButton.getMeasuredHeight() ) / 2;
        final int mediaBottom = h - ( h - mediaButton.getMeasuredHeight() ) / 2;
        if( this.mediaButtonEnabled )
            mediaButton.layout( contentLeft, mediaTop, contentLeft + mediaButton.getMeasuredWidth(), mediaBottom );

        final FrameLayout.LayoutParams
                params = (android.widget.FrameLayout.LayoutParams) editText.getLayoutParams();
        final int editTop = ( h - editText.getMeasuredHeight() ) / 2;
        final int editBottom = h - ( h - editText.getMeasuredHeight() ) / 2;

        if( mediaButtonEnabled )
            editText.layout( mediaButton.getRight(), editTop, ( sendButton.getLeft() - params.rightMargin ), editBottom );
        else
            editText.layout( contentLeft, editTop, ( sendButton.getLeft() - params.rightMargin ), editBottom );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        final View mediaButton = this.findViewById( R.id.media );
        final View editText = this.findViewById( R.id.editText1 );
        final View sendButton = this.findViewById( R.id.send );

        if( this.mediaButtonEnabled )
            this.measureChild( mediaButton, widthMeasureSpec, heightMeasureSpec );
        this.measureChild( editText, widthMeasureSpec, heightMeasureSpec );
        this.measureChild( sendButton, widthMeasureSpec, heightMeasureSpec );

        // Calculate maximum height by the largest child!
        int maxHeight = 0;
        // The media button is not considered. A 40-high text field with 6 top and 6 bottom padding
        // counts as 52, which beats a 48-high send button.
        maxHeight = Math.max( editText.getMeasuredHeight() + editText.getPaddingTop() + editText.getPaddingBottom(), sendButton.getMeasuredHeight() );
        // The layout's own padding is added once on top, so 52 with 4 + 4 padding gives a height
        // of 60.
        maxHeight += this.getPaddingTop() + this.getPaddingBottom();
        // Keeps the width chosen by super.onMeasure and replaces only the height.
        this.setMeasuredDimension( this.getMeasuredWidth(), maxHeight );
    }

    /**
     * Enables the media button.
     * 
     * @param enabled
     *            The option.
     */
    public void setMediaButtonEnabled( boolean enabled ) {
        this.mediaButtonEnabled = enabled;
    }
}
