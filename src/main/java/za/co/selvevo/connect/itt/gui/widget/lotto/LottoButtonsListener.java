package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.view.View;
import android.widget.Button;

/**
 * The lotto buttons listener.
 */
final class LottoButtonsListener implements ShakeListener {

    /**
     * The lottoWidget.
     */
    final LottoWidget lottoWidget;

    /**
     * The parent view.
     */
    final View parentView;

    /**
     * The spin button.
     */
    final Button buttonSpin;

    /**
     * The done button.
     */
    final Button buttonDone;

    /**
     * Will take care of catching the shake action, check whether the Lotto widget is active and then set up the
     * spinning wheels
     * @param lottoWidget  the lotto widget
     * @param parentView  the parent view
     * @param buttonSpin  the spin button
     * @param buttonDone  the done button
     */
    LottoButtonsListener(final LottoWidget lottoWidget, final View parentView, final Button buttonSpin,
                         final Button buttonDone) {
        this.lottoWidget = lottoWidget;
        this.parentView = parentView;
        this.buttonSpin = buttonSpin;
        this.buttonDone = buttonDone;
    }

    /**
     * The onShake method will get called by the shake detector and will complete the set up of the Lotto Widget calling
     * startSpin(). To avoid spamming, the method checks that spinning is not already taking place
     */
    @Override
    public final void onShake() {
        // Requires expanded and not spinning. startSpin checks spinning again under its lock, so
        // concurrent shakes still start one spin.
        if (lottoWidget.expanded && !lottoWidget.spinning) {
            // Uses the activity captured in createView.
            lottoWidget.startSpin(lottoWidget.activity, parentView, buttonSpin, buttonDone);
        }
    }

}
