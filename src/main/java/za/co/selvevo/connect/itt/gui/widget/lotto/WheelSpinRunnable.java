package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.graphics.drawable.Drawable;

/**
 * The wheel spin runnable.
 */
final class WheelSpinRunnable implements Runnable {

    /**
     * The widget.
     */
    final LottoWidget widget;

    /**
     * The wheel.
     */
    final LottoWheelView wheel;

    /**
     * The index.
     */
    final int index;

    /**
     * The forward flag.
     */
    final boolean forward;

    /**
     * The excluded values array.
     */
    final int[] excluded;

    /**
     * The constructor.
     *
     * @param widget    the component.
     * @param wheel     the image view.
     * @param index   the index.
     * @param forward the spin direction.
     * @param excluded   the excluded values.
     */
    WheelSpinRunnable(final LottoWidget widget, final LottoWheelView wheel, final int index, final boolean forward, final int[] excluded) {
        this.widget = widget;
        this.wheel = wheel;
        this.index = index;
        this.forward = forward;
        this.excluded = excluded;
    }

    /**
     * The run method.
     */
    @Override
    public final void run() {

        // Get tag.
        final LottoNumber current = wheel.getTag() == null ? null : (LottoNumber) wheel.getTag();
        LottoNumber no = current;

        // Handle known rows.
        if (index < widget.game.numberRows.length) {
            final LottoNumber[] values = widget.game.numberRows[index];
            // Steps 7 on 49-number rows and 5 otherwise. Backward uses length minus step, for
            // example 49 numbers at value 10 give 17 forward and 52 % 49 = 3 backward.
            int offset = values.length == 49 ? 7 : 5;
            if (!forward) {
                offset = values.length - offset;
            }
            // The row is indexed by the current number's value. With no tag, the step alone picks
            // the number.
            offset = current == null ? offset : offset + current.value;
            no = values[offset % values.length];

            // The bonus row skips the exclusion check.
            if (index != widget.game.numberRows.length - 1 || !widget.game.hasBonus) {
                // Step past excluded values; keep the current value once every value was tried.
                int remaining = values.length;
                boolean excludedHit = true;
                while (excludedHit) {
                    excludedHit = false;
                    for (int i = 0, len = excluded.length; i < len; i++) {
                        if (no.value == excluded[i]) {
                            // Offset forward - remember to adjust for
                            // mod.
                            offset += forward ? 1 : values.length - 1;
                            no = values[offset % values.length];
                            excludedHit = true;
                            break;
                        }
                    }
                    // Caps the attempts at the row length when every number is excluded, falling
                    // back to the current number. That may be null, which resets the wheel.
                    if (excludedHit && --remaining <= 0) {
                        no = current;
                        break;
                    }
                }
            }
        }

        // No value, set placeholder.
        if (no == null) {
            wheel.setSelectedIndex(0);
            wheel.setTag(null);
        }
        // Spin until settled.
        else {
            final Drawable d = wheel.getDrawable();
            // A settled LottoWheelDrawable ignores the step. The tag and stop are applied only
            // while it is still moving.
            if (!(d instanceof LottoWheelDrawable) || !((LottoWheelDrawable) d).settled) {
                wheel.setTag(no);

                // Stop the wheel at the number.
                final LottoWheelView v = wheel;
                final int rowIndex = no.value;
                final Drawable dd = v.getDrawable();
                if (dd instanceof LottoWheelDrawable) {
                    final LottoWheelDrawable wd = (LottoWheelDrawable) dd;
                    v.post(new SpinStopTask(v, wd, rowIndex, forward));
                }
            }
        }

    }

}
