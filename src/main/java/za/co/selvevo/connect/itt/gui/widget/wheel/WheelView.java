/*
 * Shows a window of at most three adapter items in a vertical LinearLayout, rebuilding its
 * children on each change rather than scrolling. currentItem is the only selection state.
 * setCurrentItem clamps it, rebuilds the children and notifies listeners. refresh rebuilds the
 * children and keeps currentItem within the count. Touch drags are turned into setCurrentItem
 * calls, and the adapter's observer rebuilds the wheel when its data changes.
 */
package za.co.selvevo.connect.itt.gui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A vertical wheel of adapter items: the current item in the middle between its neighbours,
 * dimmed. Dragging up or down by an item's height moves to the next or previous item.
 */
public class WheelView extends LinearLayout {

    public int currentItem;
    public WheelAdapter viewAdapter;

    /**
     * Copy-on-write, so a listener may add listeners while being notified without disturbing the
     * loop.
     */
    private final List<OnWheelChangedListener> changingListeners = new CopyOnWriteArrayList<OnWheelChangedListener>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh(true);
        }
    };
    private float lastY;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        if (viewAdapter != null) {
            // The old adapter is detached so its changes no longer rebuild this wheel.
            viewAdapter.unregisterDataSetObserver(observer);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh(true);
    }

    public WheelAdapter getAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items is clamped to the first or last; with no items nothing changes.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(viewAdapter.getCount() - 1, index));
        // Listeners hear only real changes; setting the current index again does nothing.
        if (index != currentItem) {
            currentItem = index;
            refresh(false);
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, index);
            }
        }
    }

    /**
     * Shows the current item and its neighbours again.
     */
    public void refresh(boolean clearCaches) {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        final int count = viewAdapter.getCount();
        if (currentItem >= count) {
            // After the data shrinks, for example from 10 items to 4 with item 7 current, the
            // current item moves to 3, and no listener is told.
            currentItem = Math.max(0, count - 1);
        }
        // The first and last items have only one neighbour, so only two children show at either
        // end.
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            if (i >= 0 && i < count) {
                final View item = viewAdapter.getView(i, null, this);
                if (item != null) {
                    item.setAlpha(i == currentItem ? 1f : 0.4f);
                    addView(item);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The step is the height of the first child, or a third of the wheel when there is
                // none; it is at least 1, so the division below never divides by zero.
                final int step = Math.max(1, getChildCount() > 0 ? getChildAt(0).getHeight() : getHeight() / 3);
                // Truncated toward zero: with a step of 60, a drag from y 300 to 170 moves two
                // items forward, and a downward drag moves back.
                final int items = (int) ((lastY - event.getY()) / step);
                if (items != 0) {
                    // lastY moves only once a whole item has been passed, so short moves add up
                    // until they reach a step.
                    lastY = event.getY();
                    setCurrentItem(currentItem + items, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
