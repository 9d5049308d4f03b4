/*
 * Plays a frame animation by swapping bitmaps. run() is scheduled on this drawable every
 * frameDuration milliseconds, polls the next decoded bitmap from the decoder's queue without
 * blocking, and passes it to setBitmap. setBitmap recycles the previous bitmap and makes the
 * owning ImageView lay out again when the frame size changes. Paint, gravity, frames and loop
 * counters live in the shared FrameDrawableState, so newDrawable can rebuild the drawable over the
 * same settings.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.ImageView;

import fnb.cache.ImageLoader;

public class FrameAnimationDrawable extends Drawable implements Runnable {

	private static final String TAG = FrameAnimationDrawable.class.getSimpleName();

	/**
	 * A 1x1 placeholder compared by identity: it is never shown by run(), never recycled, and
	 * gives no intrinsic size.
	 */
	static final Bitmap EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	static final BitmapFactory.Options DECODE_OPTIONS = new BitmapOptions();

	/**
	 * Source of decoded frames: run() polls its queue, so no new frame appears until a decoder is
	 * attached.
	 */
	public FrameDecoderThread decoder;

	public FrameDrawableState state;

	private Bitmap currentBitmap;

	/**
	 * currentFrame is -1 until run() shows a frame. The sizes are -1 without a real bitmap, and
	 * getIntrinsicWidth/Height report them as they are.
	 */
	private int currentFrame = -1, frameWidth, frameHeight;

	private final Rect destRect = new Rect();

	/**
	 * Set by onBoundsChange, so draw recomputes destRect lazily on the next draw instead of on
	 * every draw.
	 */
	private boolean needsBounds;

	FrameAnimationDrawable(final FrameDrawableState state) {

		super();
		this.state = state;
		// Shows the first frame that already has bytes; with none, setBitmap(null) leaves the
		// drawable empty.
		this.setBitmap(FrameDrawableState.decodeFirstFrame(state));
	}

	public FrameAnimationDrawable(final ImageView imageView, final ImageLoader imageLoader, final int loopCount, final int frameLength) {

		this(new FrameDrawableState(imageView, imageLoader));
		this.state.loopCount = loopCount;
		// loop is true only for a loop count of 0 or 1; in run() it stops rescheduling on the last
		// frame of a pass.
		this.state.loop = loopCount <= 1;
		this.state.frameDuration = frameLength;
	}

	public final void setBitmap(final Bitmap bitmap) {

		// Setting the same bitmap again does nothing. The old bitmap is recycled only after the
		// new one is installed and an invalidate is requested, and the placeholder is never
		// recycled.
		if (bitmap != this.currentBitmap) {
			final Bitmap bm = this.currentBitmap;
			this.currentBitmap = bitmap;

			if ((bitmap == null) || (bitmap == FrameAnimationDrawable.EMPTY_BITMAP)) {
				this.frameWidth = this.frameHeight = -1;
			} else {
				final int width = this.currentBitmap.getWidth();
				final int height = this.currentBitmap.getHeight();

				if ((this.frameWidth != width) || (this.frameHeight != height)) {
					this.frameWidth = width;
					this.frameHeight = height;
					// Detaching and re-attaching makes the ImageView read the new intrinsic size;
					// this is done only while this drawable is still the one shown.
					if ((this.state.imageView != null) && (this.state.imageView.getDrawable() == this)) {
						this.state.imageView.setImageDrawable(null);
						this.state.imageView.setImageDrawable(this);
					}
				}
			}
			this.invalidateSelf();
			if ((bm != null) && (bm != FrameAnimationDrawable.EMPTY_BITMAP)) {
				bm.recycle();
			}
		}
	}

	public final boolean hasFrame() {
		return this.currentFrame >= 0;
	}

	@Override
	public void draw(final Canvas canvas) {
		final Bitmap bitmap = this.currentBitmap;
		if (bitmap != null) {
			final FrameDrawableState state = this.state;
			// A dirty shader is cleared, and destRect is reset to the full bounds before any
			// gravity placement.
			if (state.shaderDirty) {
				state.paint.setShader(null);
				state.shaderDirty = false;
				this.copyBounds(this.destRect);
			}
			if (state.paint.getShader() == null) {
				if (this.needsBounds) {
					// Places the frame at its own size inside the bounds by state.gravity; this is
					// recomputed only after a bounds change.
					Gravity.apply(state.gravity, this.frameWidth, this.frameHeight, this.getBounds(), this.destRect);
					this.needsBounds = false;
				}
				canvas.drawBitmap(bitmap, null, this.destRect, state.paint);
			} else {
				if (this.needsBounds) {
					this.copyBounds(this.destRect);
					this.needsBounds = false;
				}
				// With a shader set, the paint fills destRect instead of drawing the bitmap.
				canvas.drawRect(this.destRect, state.paint);
			}
		}
	}

	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | this.state.changingConfigs;
	}

	@Override
	public final Drawable.ConstantState getConstantState() {

		// Copies the current changing configurations into the shared state before handing it out
		// for recreation.
		this.state.changingConfigs = this.getChangingConfigurations();
		return this.state;
	}

	public int getIntrinsicHeight() {
		return this.frameHeight;
	}

	public int getIntrinsicWidth() {
		return this.frameWidth;
	}

	public int getOpacity() {
		// Returns the first value only when gravity is its default 119, the bitmap has no alpha
		// and the paint alpha is full; otherwise it returns the second value.
		if ((this.state.gravity == 119) && (this.currentBitmap != null) && !this.currentBitmap.hasAlpha() && (this.state.paint.getAlpha() >= 255)) {
			return -1;
		}
		return -3;
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		super.onBoundsChange(bounds);
		this.needsBounds = true;
	}

	/**
	 * Advances one frame. Passing the last frame wraps to 0 and uses up one loopCount, and at 0
	 * the drawable unschedules itself. Example with 3 frames and loopCount 2: frames 0, 1 and 2
	 * play; the wrap drops the count to 1 and they play again; the next wrap drops it to 0 and
	 * playback stops.
	 */
	public void run() {
		int next = this.currentFrame + 1, len = this.state.frames.size();
		if (next >= len) {
			--this.state.loopCount;
			next = 0;
		}

		if (this.state.loopCount > 0) {
			// Here len becomes the last index, so schedule is false only on the last frame when
			// loop is set.
			final boolean schedule = (next < --len) || !this.state.loop;
			if (next < this.state.frames.size()) {
				try {
					if (next != this.currentFrame) {
						if ((next >= 0) && (next < this.state.frames.size())) {
							// take whatever the decoder has ready, without waiting
							final Bitmap frameBitmap = this.decoder.queue.poll();
							// The index advances even when the queue was empty or held the
							// placeholder; the previous bitmap then stays on screen.
							this.currentFrame = next;
							if ((frameBitmap != null) && (frameBitmap != FrameAnimationDrawable.EMPTY_BITMAP)) {
								this.setBitmap(frameBitmap);
							}
						} else {
							this.currentFrame = -1;
						}
					}
				} catch (final Throwable e) {

				}
				if (schedule) {
					this.scheduleSelf(this, SystemClock.uptimeMillis() + this.state.frameDuration);
				}
			}
		} else {
			// This also resets currentFrame through the override below, so a later run() starts
			// again at frame 0.
			this.unscheduleSelf(this);
		}
	}

	public void setAlpha(final int alpha) {
		if (alpha != this.state.paint.getAlpha()) {
			this.state.paint.setAlpha(alpha);
			this.invalidateSelf();
		}
	}

	public void setColorFilter(final ColorFilter colorFilter) {
		this.state.paint.setColorFilter(colorFilter);
		this.invalidateSelf();
	}

	@Override
	public void setDither(final boolean dither) {
		this.state.paint.setDither(dither);
		this.invalidateSelf();
	}

	@Override
	public void setFilterBitmap(final boolean filter) {
		this.state.paint.setFilterBitmap(filter);
		this.invalidateSelf();
	}

	@Override
	public void unscheduleSelf(final Runnable what) {
		// Resetting to -1 makes hasFrame() false and makes the next run() begin at frame 0.
		this.currentFrame = -1;

		super.unscheduleSelf(what);
	}

}
