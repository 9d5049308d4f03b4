/*
 * Lays out children left to right in rows, wrapping when the next child would pass the right
 * padding edge. The child with id toggle takes no space in the flow and is placed at the right
 * edge once anything has overflowed. With collapsed false, only the first row is laid out and
 * counted in the height; with collapsed true, every row is. An ItemSelectionListener receives the
 * item count and overflow state on adds, removals and wraps.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

public class WrappingLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = WrappingLayout.class.getSimpleName();

    /**
     * False hides every child from the first wrap onward; true lays out all rows.
     */
    public boolean collapsed = false;
    /**
     * Set when any child wraps and cleared only in removeView, so it stays true across layout
     * passes until enough children are removed.
     */
    private boolean overflowed = false;

    private int firstOverflowIndex = -1;

    private ItemSelectionListener bubbleListener;

    int rowCount = 1;

    public WrappingLayout (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * Places children in rows and returns the height to measure. With dummy true, the pass called
     * from onMeasure, it computes the height and sets visibility but does not position children.
     * Items are spaced 5 px apart plus their margins, and rows 5 px apart.
     */
    private int layoutChildren (int width, boolean dummy) {

        int paddingLeft = getPaddingLeft ();
        int realWidth = width - getPaddingRight ();

        int numChildren = getChildCount ();

        int top = getPaddingTop ();
        int paddedWidth = realWidth;

        int linePadding = 5;
        int lineHeight = 0;

        int toggleWidth = 0;

        rowCount = 1;

        int finalHeight = 0;
        int startX = paddingLeft;

        for (int i = 0; i < numChildren; i ++) {
            View child = getChildAt (i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            boolean toggle = false;

            // toggleWidth is known only after the toggle is reached, so first-row items that come
            // before it reserve no room for it.
            if (child.getId () == R.id.toggle) {
                toggle = true;
                toggleWidth = childWidth;
            }

            boolean wrap = false;

            int nextX = startX + childWidth;

            /* not the toggle and still on the first row: leave room for the toggle */
            if (rowCount == 1 && !toggle) {
                nextX += toggleWidth;
            }

            // Example with a 300 px inner width, the toggle first at 40 px, and 100 px items
            // without margins: item one needs 0+100+40=140, item two 105+100+40=245, item three
            // 210+100+40=350 > 300. Item three starts row 2, and firstOverflowIndex becomes its
            // index plus one.
            if (nextX > paddedWidth) {
                /* add 1 to the row count to create a new line */
                top += childHeight + linePadding;
                wrap = true;
                overflowed = true;
                rowCount += 1;
                startX = paddingLeft;

                if (firstOverflowIndex == -1) {
                    firstOverflowIndex = i + 1;
                }

                // Fires for every wrapping child in every pass, including the dummy pass from
                // onMeasure, so it can run several times per layout.
                if (bubbleListener != null) {
                    bubbleListener.onItemSelected (countItems(), overflowed);
                }
            }

            if (wrap) {
                if (!collapsed) {
                    if (!toggle) {
                        child.setVisibility (View.GONE);
                    }
                } else if (toggle && !overflowed) {
                    child.setVisibility (View.GONE);
                } else {
                    child.setVisibility (View.VISIBLE);
                }
            } else {
                if (toggle && !overflowed) {
                    child.setVisibility (View.GONE);
                } else {
                    child.setVisibility (View.VISIBLE);
                }
            }

            if (!dummy) {
                if (toggle) {
                    if (!overflowed) {
                        child.setVisibility (View.INVISIBLE);
                    } else {
                        // The toggle's right edge sits 5 px inside the padded edge, at the top of
                        // the row it is reached on.
                        child.layout (paddedWidth - toggleWidth, top, (paddedWidth - 5), top + childHeight);
                    }
                } else if (collapsed) {
                    // With collapsed true, items are positioned without their margins, unlike the
                    // first-row case below.
                    child.layout (startX, top, startX + childWidth, top + childHeight);
                } else if (!wrap && rowCount == 1) {
                    if (!toggle) {
                        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams ();
                        child.layout (startX + layoutParams.leftMargin,
                                top + layoutParams.topMargin,
                                startX + layoutParams.leftMargin + childWidth,
                                top + layoutParams.topMargin + childHeight);
                    }
                } else {
                    child.setVisibility (View.GONE);
                }
            }

            if (!toggle) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams ();
                startX = startX + childWidth + 5 + layoutParams.leftMargin + layoutParams.rightMargin;
            } else {
                if (!overflowed) {
                    child.setVisibility (View.INVISIBLE);
                }
            }

            lineHeight = Math.max (lineHeight, top + childHeight);

            if (rowCount == 1) {
                finalHeight = lineHeight + getPaddingBottom();
            }

        }

        if (collapsed) {
            return lineHeight + getPaddingBottom();
        } else {
            return finalHeight;
        }
    }

    private int countItems() {
        int c = 0;
        int childCount = getChildCount ();

        for (int i = 0; i < childCount; i ++) {
            View child = getChildAt (i);
            if (child.getId () == R.id.toggle) {
                c ++;
            }
        }

        return Math.max (childCount - c, 0);
    }

    public final void toggleCollapsed() {

        if (collapsed) {
            collapsed = false;
        } else {
            collapsed = true;
        }

        requestLayout ();
    }

    /**
     * The child must have a background drawable, because its level holds the click state: 0
     * normal, 1 marked for removal. Adding an item also makes the whole layout visible again.
     */
    public final void addItem (View child, boolean removable) {
        super.addView (child);
        setVisibility (View.VISIBLE);
        child.getBackground ().setLevel (0);

        if (removable) {
            child.setOnClickListener (this);
        }

        if (bubbleListener != null) {
            bubbleListener.onItemSelected (countItems (), overflowed);
        }
    }

    @Override
    public void onClick (final View v) {

        // A first click sets level 1 and appends "    X" to the text, so removable items must be
        // TextViews; a second click removes the item.
        if (v.getBackground().getLevel () == 0) {
            v.getBackground ().setLevel(1);
            TextView item = (TextView) v;
            item.setText (item.getText() + "    X");

        } else if (v.getBackground().getLevel () == 1) {
            removeView(v);
            invalidate();
        }
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout (changed, l, t, r, b);

        layoutChildren (r - l, false);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);

        int widthSize = getMeasuredWidth ();

        // Keeps FrameLayout's measured width but replaces its height with the row-based height; a
        // GONE layout measures zero high.
        int height = (getVisibility () == GONE) ?
                0 : layoutChildren (widthSize, true);

        setMeasuredDimension (widthSize, height);
    }

    @Override
    public void removeView (View view) {
        super.removeView (view);
        if (this.bubbleListener != null) {
            // firstOverflowIndex is set once and never reset. Overflow clears when the child count
            // drops to firstOverflowIndex - 1 or below; with firstOverflowIndex 4, that means 3
            // children left.
            if (this.overflowed && getChildCount () <= this.firstOverflowIndex - 1) {
                this.overflowed = false;
            }

            this.bubbleListener.onItemSelected (countItems (), this.overflowed);
        }

        // A single remaining child, such as the toggle alone, hides the layout until addItem shows
        // it again.
        if (getChildCount () == 1) {
            setVisibility (View.GONE);
        }

        requestLayout ();
    }

    /** Marks every removable item for removal, as a first click on each does. */
    public final void selectAll() {
        // Only items still at level 0 are clicked, so items already marked are not removed here.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getId() != R.id.toggle && child instanceof TextView && child.hasOnClickListeners()
                    && child.getBackground() != null && child.getBackground().getLevel() == 0) {
                onClick(child);
            }
        }
    }

    /** Removes every item but the toggle. */
    public final void removeAllItems() {
        // Walks backwards so that removing a child does not shift the indexes of children not yet
        // visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getId() != R.id.toggle) {
                removeView(getChildAt(i));
            }
        }
    }

    public void setOnBubbleListener (ItemSelectionListener listener) {
        this.bubbleListener = listener;
    }

}
