/*
 * A bottom drawer with three heights, CLOSED, BAR and GRID, driven by touches on its handle.
 * handleHeight holds the drawer's current height: onMeasure copies it into the layout params, and
 * animateTo starts a DrawerAnimator from it toward the target state's height. The BAR and GRID
 * targets come from the laid-out handle and bar views and from IconPanel's wrapped height. GRID is
 * entered only when the panel has more than one row. onTouchEvent sorts each lift into a tap, a
 * fling or a slow drag and steps the state up or down one level.
 */
package za.co.selvevo.connect.itt.gui.widget.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import za.co.selvevo.connect.itt.R;
import android.util.Log;

public class IconDrawer extends ViewGroup {
    private static final String TAG = IconDrawer.class.getSimpleName();

    // Handlers
    Handler handler;
    private DrawerAnimator animator;

    // State
    private Bitmap tabTopBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tab_bar_top);
    /**
     * Field initialisers run after the superclass constructor and before each constructor body, so
     * getResources can be used here and tabTopBitmap's height is ready for handleHeight.
     */
    private Bitmap tabBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_bar_bg);
    private DrawerState state;
    /**
     * The drawer's current height in pixels. It starts at the top tab image height (CLOSED) and is
     * set directly while dragging, through setStateAndHeight.
     */
    int handleHeight;

    private boolean handleHidden;

    // State flags
    private long downTime;
    /**
     * Raw screen position and time of the last ACTION_DOWN. On lift they are used to tell taps,
     * flings and slow drags apart.
     */
    private float downX;
    private float downY;

    public IconDrawer(Context context) {
        super(context);

        // Create handler
        handler = new DrawerHandler(this);

        // Initialise defaults
        state = DrawerState.CLOSED;
        handleHeight = tabTopBitmap.getHeight();
        handleHidden = false;
    }

    public IconDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create handler
        handler = new DrawerHandler(this);

        // Initialise defaults
        state = DrawerState.CLOSED;
        handleHeight = tabTopBitmap.getHeight();
        handleHidden = false;
    }

    public IconDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Create handler
        handler = new DrawerHandler(this);

        // Initialise defaults
        state = DrawerState.CLOSED;
        handleHeight = tabTopBitmap.getHeight();
        handleHidden = false;
    }

    /// METHODS

    private void animateTo(DrawerState s) {
        // The state changes at once, before any animation. Each animator gets the current
        // handleHeight as its start and the state's height as its end; for CLOSED that end is the
        // top tab image height.
        state = s;

        switch (s) {
            case CLOSED :
                animator = new DrawerAnimator(this, handleHeight, tabTopBitmap.getHeight());
                animator.start();
                break;
            case BAR :
                animator = new DrawerAnimator(this, handleHeight, computeBarHeight());
                animator.start();
                break;
            case GRID :
                animator = new DrawerAnimator(this, handleHeight, computeGridHeight());
                animator.start();
                break;
        }
    }

    /**
     * Sets the height without animation, so the drawer follows the finger. A requestLayout must
     * follow for onMeasure to pick up the new height.
     */
    private void setStateAndHeight(DrawerState s, int h) {
        state = s;
        handleHeight = h;
    }

    private int computeBarHeight() {
        View handle = findViewById(R.id.handle);
        View panel = findViewById(R.id.bar);

        // The local handleHeight shadows the field and stands for the two stacked tab images. The
        // result is the larger of that and the laid-out handle plus bar views plus 2 pixels; for
        // images of 30 and 60 and views of 30 and 70, that is max(90, 102) = 102.
        int handleHeight = tabTopBitmap.getHeight() + tabBarBitmap.getHeight();
        int panelHeight = handle.getHeight() + panel.getHeight() + 2;

        return Math.max(handleHeight, panelHeight);
    }

    private int computeGridHeight() {
        View handle = findViewById(R.id.handle);
        IconPanel panel = (IconPanel) findViewById(R.id.grid);

        int handleHeight = handle.getHeight();
        int panelHeight = panel.computeHeight();

        // Handle height plus the panel's wrapped height plus 2 pixels. An empty or unmeasured
        // panel gives just the handle height plus 2.
        return handleHeight + panelHeight + 2;
    }

    private void reapplyState() {
        animateTo(state);
    }

    /**
     * Flipper child 0 is shown in CLOSED and BAR, child 1 in GRID. In BAR the handle shows the
     * undecided image only when the panel wraps to more than one row, which is the only case where
     * GRID can be reached.
     */
    final void updateHandleImage() {
        ImageView handleImage = (ImageView) findViewById(R.id.handle);
        IconPanel grid = (IconPanel) findViewById(R.id.grid);
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper);

        switch (state) {
            case CLOSED :
                vf.setDisplayedChild(0);
                handleImage.setImageResource(R.drawable.tab_handle_closed);
                break;
            case BAR :
                vf.setDisplayedChild(0);
                if (grid.computeRowCount() > 1) {
                    handleImage.setImageResource(R.drawable.tab_handle_undecided);
                } else {
                    handleImage.setImageResource(R.drawable.tab_handle_open);
                }
                break;
            case GRID :
                vf.setDisplayedChild(1);
                handleImage.setImageResource(R.drawable.tab_handle_open);
                break;
        }
    }

    /**
     * Hides the drawer handle.
     */
    public void hideHandle() {
        // While the handle is gone, onTouchEvent consumes every touch without changing state.
        View handle = findViewById(R.id.handle);
        if (handle != null) {
            handle.setVisibility(View.GONE);
            handleHidden = true;
        }
    }

    public void showBar() {
        animateTo(DrawerState.BAR);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        View handle = findViewById(R.id.handle);
        View scroller = findViewById(R.id.tabs);
        View flipper = findViewById(R.id.flipper);

        View grid = findViewById(R.id.grid);

        // flipper and grid are not null-checked, so they must exist whenever the handle and tabs
        // do.
        if (handle != null && scroller != null) {
            int handleWidth = tabTopBitmap.getWidth();
            // The handle is centred using r as the width: with r at 480 and a 120-pixel tab image,
            // it spans 180 to 300.
            int handleLeft = (r - handleWidth) / 2;
            handle.layout(handleLeft, 0, handleLeft + handleWidth, tabTopBitmap.getHeight());

            // The flipper starts below the top tab image and is always as tall as the GRID state
            // needs, whatever the drawer's current height.
            flipper.layout(0, tabTopBitmap.getHeight(), r, computeGridHeight() + tabTopBitmap.getHeight());

            scroller.layout(0, 0, r, computeGridHeight() + tabTopBitmap.getHeight());

            grid.layout(0, 0, r, computeGridHeight() + tabTopBitmap.getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set container sizing ##

        ViewGroup.LayoutParams params = getLayoutParams();
        // The drawer's height follows handleHeight through its layout params, so a requestLayout
        // after a state or height change resizes it. The view must already have layout params from
        // its parent.
        params.height = handleHeight;
        setLayoutParams(params);

        // Resize children

        final View handle = findViewById(R.id.handle);
        final View scroller = findViewById(R.id.tabs);

        View grid = findViewById(R.id.grid);

        if (handle != null && scroller != null) {
            // Children are measured with exact heights: the handle at the tab image height, and
            // the tabs and grid at the full GRID height, whatever the drawer's current height is.
            handle.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(tabTopBitmap.getHeight(), View.MeasureSpec.EXACTLY));
            scroller.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(computeGridHeight() + tabTopBitmap.getHeight(), View.MeasureSpec.EXACTLY));
            grid.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(computeGridHeight() + tabTopBitmap.getHeight(), View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent");

        View handle = findViewById(R.id.handle);
        IconPanel grid = (IconPanel) findViewById(R.id.grid);

        // Shortcut for hidden handle case
        if (handler == null || handle.getVisibility() == View.GONE)
            return true;

        Rect hit = new Rect();
        int x = (int) (ev.getX());
        int y = (int) (ev.getY());

        // The handle's hit rect is in this view's coordinates, matching ev.getX and ev.getY, and
        // is used only for the return value.
        handle.getHitRect(hit);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "onTouchEvent/1");

            this.downX = ev.getRawX();
            this.downY = ev.getRawY();
            // Raw coordinates keep the lift deltas independent of where this view sits on screen.
            downTime = System.currentTimeMillis();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "onTouchEvent/2");

            long time = System.currentTimeMillis() - downTime;

            // After 300 ms of holding, the height follows the finger, capped at the grid height.
            // The height is the finger's distance above the drawer's bottom edge. It switches to GRID only
            // above the bar height and when there is more than one row.
            if (time > 300) {
                // For example, a height of 200 and a touch at y 20 give 180; with a grid height of
                // 250 and a bar height of 100, a panel of two or more rows switches to GRID at
                // height 180. Heights at or below the bar height leave state and height unchanged.
                int moveAmount = (int) Math.min(computeGridHeight(), getHeight() - ev.getY());

                if (moveAmount > computeBarHeight()) {
                    if (grid.computeRowCount() > 1) {
                        setStateAndHeight(DrawerState.GRID, (int) moveAmount);
                        requestLayout();
                    }
                }
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "onTouchEvent/3");

            // Determine lift reason
            long time = System.currentTimeMillis() - downTime;

            float upX = ev.getRawX();
            float upY = ev.getRawY();
            float dX = Math.abs(upX - downX);
            float dY = Math.abs(upY - downY);

            // measure movement deltas

            float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

            // if short time from start and deltas are small -> click

            if (dX < dimension && dY < dimension && time < 200) {
                // A tap closes an open drawer and opens a closed one to BAR, never straight to
                // GRID.
                if (state == DrawerState.BAR || state == DrawerState.GRID) {
                    animateTo(DrawerState.CLOSED);
                    requestLayout();
                } else if (state == DrawerState.CLOSED) {
                    animateTo(DrawerState.BAR);
                    requestLayout();
                }
            }
            else if (dY > dimension && dX < dY / 2 && time < 300) {
                // A fling is a mostly vertical move (dX under half of dY) of more than 50 dp
                // within 300 ms. It moves one state in the swipe's direction, and reaches GRID
                // only when the panel has more than one row.
                if (upY < downY) {
                    if (state == DrawerState.CLOSED) {
                        animateTo(DrawerState.BAR);
                        requestLayout();
                    } else if (state == DrawerState.BAR) {
                        if (grid.computeRowCount() > 1) {
                            animateTo(DrawerState.GRID);
                            requestLayout();
                        }
                    }
                }
                else if (upY > downY) {
                    if (state == DrawerState.GRID) {
                        animateTo(DrawerState.BAR);
                        requestLayout();
                    } else if (state == DrawerState.BAR) {
                        animateTo(DrawerState.CLOSED);
                        requestLayout();
                    }
                }
            }
            else if (time > 300) {
                // A lift after 300 ms, such as the end of a drag, also steps one state; equal
                // start and end Y counts as upward. Where no step applies, reapplyState animates
                // back to the current state's height, which also replaces a drag height set during
                // ACTION_MOVE. Lifts between 200 and 300 ms that are neither a tap nor a fling
                // change nothing.
                if (downY < upY) {
                    // Swipe down on handle - drawer should collapse one state
                    if (state == DrawerState.GRID) {
                        animateTo(DrawerState.BAR);
                        requestLayout();
                    } else if (state == DrawerState.BAR) {
                        animateTo(DrawerState.CLOSED);
                        requestLayout();
                    } else {
                        // No state to collapse - force activation
                        reapplyState();
                        requestLayout();
                    }
                } else {
                    // Swipe up on handle
                    if (state == DrawerState.CLOSED) {
                        animateTo(DrawerState.BAR);
                        requestLayout();
                    } else if (state == DrawerState.BAR) {
                        if (grid.computeRowCount() > 1) {
                            animateTo(DrawerState.GRID);
                            requestLayout();
                        } else {
                            // Force activation to size according to current tab content
                            reapplyState();
                            requestLayout();
                        }
                    } else {
                        // No state to expand - force activation
                        reapplyState();
                        requestLayout();
                    }
                }
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Log.d(TAG, "onTouchEvent/4");
            // Touch outside of the view
            reapplyState();
            requestLayout();
        }

        // Touches are consumed in every state except CLOSED, where only touches off the handle are
        // passed to the base View handling.
        return state == DrawerState.CLOSED && !hit.contains(x, y) ? super.onTouchEvent(ev) : true;
    }
}
