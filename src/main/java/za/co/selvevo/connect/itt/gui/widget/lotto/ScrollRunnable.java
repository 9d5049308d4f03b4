package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.view.View;

/**
 * The scroll runnable.
 */
final class ScrollRunnable implements Runnable {

    /**
     * The component.
     */
    final LottoWidget widget;

    /**
     * The scroll view.
     */
    final LottoScrollView scrollView;

    /**
     * The view.
     */
    final View view;

    /**
     * The constructor.
     *
     * @param widget        the widget.
     * @param scrollView the scroll view.
     * @param view  the view.
     */
    ScrollRunnable(final LottoWidget widget, final LottoScrollView scrollView, final View view) {
        this.widget = widget;
        this.scrollView = scrollView;
        this.view = view;
    }

    /**
     * The runnable method.
     */
    @Override
    public final void run() {
        // Null when the view has no LottoScrollView ancestor, so nothing scrolls.
        if (scrollView != null) {
            scrollView.scrollToChild(view, true);
        }
    }

}
