package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.graphics.drawable.Drawable;

/**
 * The wheel tag runnable.
 */
final class WheelTagRunnable implements Runnable {

    /**
     * The widget.
     */
    final LottoWidget widget;

    /**
     * The wheel.
     */
    final LottoWheelView wheel;

    /**
     * The ball.
     */
    final LottoNumber ball;

    /**
     * The constructor.
     *
     * @param widget    the widget.
     * @param wheel     the wheel.
     * @param ball     the ball.
     */
    WheelTagRunnable(final LottoWidget widget, final LottoWheelView wheel, final LottoNumber ball) {
        this.widget = widget;
        this.wheel = wheel;
        this.ball = ball;
    }

    /**
     * The run method.
     */
    @Override
    public final void run() {
        // Start the wheel spin towards the ball, then tag the wheel.
        final LottoWheelView v = wheel;
        // The tag is set at once while the animation is only posted. Done therefore reads the ball
        // even mid-spin.
        final int no = ball.value;
        final Drawable d = v.getDrawable();
        // Wheels without a LottoWheelDrawable are only tagged, with no animation.
        if (d instanceof LottoWheelDrawable) {
            final LottoWheelDrawable wd = (LottoWheelDrawable) d;
            v.post(new SpinStartTask(v, wd, no));
        }
        wheel.setTag(ball);
    }

}
