package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The layout listener.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The lottoWidget.
     */
    final LottoWidget lottoWidget;

    /**
     * The view.
     */
    final View view;

    /**
     * The constructor.
     *
     * @param lottoWidget        the lottoWidget.
     * @param view     the view.
     */
    LayoutListener(final LottoWidget lottoWidget, final View view) {
        this.lottoWidget = lottoWidget;
        this.view = view;
    }

    /**
     * The on global layout method.
     */
    @Override
    public final void onGlobalLayout() {
        // Fires on every global layout, including orientation changes. Scrolling only while
        // expanded keeps the open drawer in view.
        if (lottoWidget.expanded) {
            lottoWidget.scrollIntoView(view);
        }
    }

}
