package za.co.selvevo.connect.itt.gui.widget.controls;

import android.graphics.Bitmap;

import java.util.concurrent.ArrayBlockingQueue;

import za.co.selvevo.connect.itt.gui.widget.FrameAnimationDrawable;
import za.co.selvevo.connect.itt.gui.widget.FrameDecoderThread;

/**
 * Starts an image control's animation: a decoder thread fills a small queue of decoded frames
 * ahead of the drawable, which then shows the first frame and schedules the next.
 */
final class StartAnimationRunnable implements Runnable {

    final ImageControl control;
    final FrameAnimationDrawable frames;

    StartAnimationRunnable(final ImageControl control, final FrameAnimationDrawable frames) {
        this.control = control;
        this.frames = frames;
    }

    @Override
    public final void run() {
        if (frames.decoder == null) {
            frames.decoder = new FrameDecoderThread(frames, new ArrayBlockingQueue<Bitmap>(3));
            frames.run();
        }
    }
}
