/*
 * A producer thread that feeds decoded frames to the drawable through a blocking queue. It starts
 * itself as a daemon in the constructor. On each pass it fills missing frame bytes from the image
 * loader, decodes frame i, offers it for up to 30 seconds and moves i forward cyclically. Setting
 * stopped, or an offer that times out, ends the loop, and the bitmaps still queued are then
 * recycled.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FrameDecoderThread extends Thread {

	public volatile boolean stopped = false;
	final FrameAnimationDrawable drawable;
	final BlockingQueue<Bitmap> queue;

	public FrameDecoderThread(final FrameAnimationDrawable drawable, final BlockingQueue queue) {

		super();
		this.drawable = drawable;
		this.queue = queue;
		this.setDaemon(true);
		this.start();
	}

	public final synchronized void drainQueue() {

		try {
			while (!this.queue.isEmpty()) {
				final Bitmap remove = this.queue.poll(500, TimeUnit.MILLISECONDS);
				if (remove != null && remove != FrameAnimationDrawable.EMPTY_BITMAP) {
					remove.recycle();
				}
			}
		} catch (final Throwable e) {}
	}

	@Override
	public final void run() {

		try {
			int i = 0, remaining = 0;
			while (!this.stopped) {
				// Bytes are fetched again only while fewer frames than the list holds had data on
				// the last pass; remaining counts frames that already had bytes.
				if (remaining < this.drawable.state.frames.size()) {
					remaining = 0;
					for (final Frame frame : this.drawable.state.frames) {
						if (frame.data == null) {
							frame.data = this.drawable.state.imageLoader.getIconBytes(frame.key);
						} else {
							remaining++;
						}
					}
				}

				final Frame frame = this.drawable.state.frames.get(i);
				// A frame without bytes, or a pass where no frame had bytes yet, queues the
				// placeholder so the index still advances.
				final Bitmap bm = remaining <= 0 ? FrameAnimationDrawable.EMPTY_BITMAP : frame.data == null ? FrameAnimationDrawable.EMPTY_BITMAP : BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length, FrameAnimationDrawable.DECODE_OPTIONS);
				if (this.queue.offer(bm, 30, TimeUnit.SECONDS)) {
					i = (i + 1) % this.drawable.state.frames.size();
				} else {
					break;
				}
			}
			this.drainQueue();
		} catch (final Throwable e) {
		}
	}
}
