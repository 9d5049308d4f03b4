/*
 * Performs one spin on the UI thread, where startSpin posts it after setting the widget's spinning
 * flag. The spin draws a first number for each row, derives a second paired number per row from
 * the first, and snaps the wheels to the first numbers at once. It then schedules each wheel to
 * spin toward its paired number after a per-wheel delay from LottoConstants.payouts, and disables
 * both buttons.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.os.Handler;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import za.co.selvevo.connect.session.R;

/**
 * The spin runnable.
 */
final class SpinRunnable implements Runnable {

    /**
     * The component.
     */
    final LottoWidget lottoWidget;

    /**
     * The view.
     */
    final View view;

    /**
     * The spin button.
     */
    final View buttonSpin;

    /**
     * The done button.
     */
    final View buttonDone;

    /**
     * The constructor.
     *
     * @param lottoWidget      the lottoWidget.
     * @param view   the view.
     * @param buttonSpin the spin button.
     * @param buttonDone the done button.
     */
    SpinRunnable(final LottoWidget lottoWidget, final View view, final View buttonSpin, final View buttonDone) {
        this.lottoWidget = lottoWidget;
        this.view = view;
        this.buttonSpin = buttonSpin;
        this.buttonDone = buttonDone;
    }

    /**
     * The run method.
     */
    @Override
    public final void run() {

        // Spin wheels.
        final Random random = new Random();
        final LottoNumber[] nos = new LottoNumber[LottoConstants.wheelViewIds.length];
        Arrays.fill(nos, null);

        // Handle first set.
        for (int rowIndex = 0; rowIndex < nos.length; rowIndex++) {
            // getRowNumbers receives the partly filled array, so the candidates for a row are
            // computed with the earlier rows' picks in hand.
            final List<LottoNumber> chosen = lottoWidget.game.getRowNumbers(rowIndex, nos);
            if (!chosen.isEmpty()) {
                // A row with no candidates keeps a null pick.
                nos[rowIndex] = chosen.get(random.nextInt(chosen.size()));
            }
        }

        // Handle second set.
        final LottoNumber[] paired = new LottoNumber[LottoConstants.wheelViewIds.length];
        Arrays.fill(paired, null);
        // rowCount counts down from the wheel count, so with six wheels the shift goes 18, 15, 12,
        // 9, 6, 3 across the rows.
        int rowCount = paired.length;
        for (int rowIndex = 0; rowIndex < paired.length; rowIndex++) {
            final List<LottoNumber> chosen = lottoWidget.game.getRowNumbers(rowIndex, paired);
            if (!chosen.isEmpty()) {
                final LottoNumber no = nos[rowIndex];
                final int shift = 3 * rowCount;
                LottoNumber result = chosen.get(random.nextInt(chosen.size()));
                for (int i = 0, len = chosen.size(); i < len; i++) {
                    final LottoNumber x = chosen.get(i);
                    // If the first pick appears among the candidates, the result becomes the
                    // candidate shift places further on, wrapped once: with 45 candidates, a match
                    // at 30 and shift 18, pos 48 wraps to index 3.
                    if (x.value == no.value) {
                        final int pos = i + shift;
                        // Ensure within range.
                        result = pos > (chosen.size() - 1) ? chosen.get(pos - chosen.size()) : chosen.get(pos);
                    }
                }
                paired[rowIndex] = result;
            }
            rowCount--;
        }

        // Setup first pass.
        final View wheelsView = view.findViewById(R.id.wheels);
        // Index advances only for wheels that are found, so picks map to found wheels in order.
        int index = 0;
        for (final int[] ids : LottoConstants.wheelViewIds) {
            final LottoWheelView w = (LottoWheelView) wheelsView.findViewById(ids[1]);
            if (w != null) {
                final LottoNumber no = nos[index++];
                if (no != null) {
                    w.setSelectedIndex(no.value);
                }
            }
        }

        // Launch wheels.
        index = 0;
        for (final int[] ids : LottoConstants.wheelViewIds) {
            final LottoWheelView w = (LottoWheelView) wheelsView.findViewById(ids[1]);
            if (w != null) {
                final LottoNumber value = paired[index];
                // A row with no paired number is shown blank and untagged.
                if (value == null) {
                    // None to spin, reset and continue.
                    w.setSelectedIndex(0);
                    w.setTag(null);
                } else {
                    // Post delayed spin.
                    final int delay = LottoConstants.payouts[index++];
                    // After the delay, WheelTagRunnable posts the spin start toward the paired
                    // ball and tags the wheel with it.
                    new Handler().postDelayed(new WheelTagRunnable(lottoWidget, w, value), delay);
                }
            }
        }

        // Disable buttons.
        buttonSpin.setEnabled(false);
        // Both buttons stay disabled for the spin.
        buttonDone.setEnabled(false);
    }

}
