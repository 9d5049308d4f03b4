/*
 * Custom ImageView that paints one bitmap at a time, centred, on top of whatever its normal image
 * drawing produces. The bitmap is read from an atomic reference. startAnimation passes this view
 * to two background threads, and static accessors expose that reference, a bounded queue, a delay
 * queue and a table of 121 drawable ids to other classes. onDraw only reads the reference; nothing
 * here fills the queues or sets the frame.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppPreferences;
import unnamed.SplashFrameLoaderThread;
import unnamed.SplashFramePlayerThread;

import za.co.selvevo.connect.itt.R;

public class SplashAnimation extends ImageView {
    private static final String TAG = SplashAnimation.class.getSimpleName();

    /**
     * Index 0 holds splash0001 and index 120 holds splash0121, following the numeric suffix.
     */
    private static final int[] frameIds = new int[]{R.drawable.splash0001,
            R.drawable.splash0002, R.drawable.splash0003, R.drawable.splash0004,
            R.drawable.splash0005, R.drawable.splash0006, R.drawable.splash0007,
            R.drawable.splash0008, R.drawable.splash0009, R.drawable.splash0010,
            R.drawable.splash0011, R.drawable.splash0012, R.drawable.splash0013,
            R.drawable.splash0014, R.drawable.splash0015, R.drawable.splash0016,
            R.drawable.splash0017, R.drawable.splash0018, R.drawable.splash0019,
            R.drawable.splash0020, R.drawable.splash0021, R.drawable.splash0022,
            R.drawable.splash0023, R.drawable.splash0024, R.drawable.splash0025,
            R.drawable.splash0026, R.drawable.splash0027, R.drawable.splash0028,
            R.drawable.splash0029, R.drawable.splash0030, R.drawable.splash0031,
            R.drawable.splash0032, R.drawable.splash0033, R.drawable.splash0034,
            R.drawable.splash0035, R.drawable.splash0036, R.drawable.splash0037,
            R.drawable.splash0038, R.drawable.splash0039, R.drawable.splash0040,
            R.drawable.splash0041, R.drawable.splash0042, R.drawable.splash0043,
            R.drawable.splash0044, R.drawable.splash0045, R.drawable.splash0046,
            R.drawable.splash0047, R.drawable.splash0048, R.drawable.splash0049,
            R.drawable.splash0050, R.drawable.splash0051, R.drawable.splash0052,
            R.drawable.splash0053, R.drawable.splash0054, R.drawable.splash0055,
            R.drawable.splash0056, R.drawable.splash0057, R.drawable.splash0058,
            R.drawable.splash0059, R.drawable.splash0060, R.drawable.splash0061,
            R.drawable.splash0062, R.drawable.splash0063, R.drawable.splash0064,
            R.drawable.splash0065, R.drawable.splash0066, R.drawable.splash0067,
            R.drawable.splash0068, R.drawable.splash0069, R.drawable.splash0070,
            R.drawable.splash0071, R.drawable.splash0072, R.drawable.splash0073,
            R.drawable.splash0074, R.drawable.splash0075, R.drawable.splash0076,
            R.drawable.splash0077, R.drawable.splash0078, R.drawable.splash0079,
            R.drawable.splash0080, R.drawable.splash0081, R.drawable.splash0082,
            R.drawable.splash0083, R.drawable.splash0084, R.drawable.splash0085,
            R.drawable.splash0086, R.drawable.splash0087, R.drawable.splash0088,
            R.drawable.splash0089, R.drawable.splash0090, R.drawable.splash0091,
            R.drawable.splash0092, R.drawable.splash0093, R.drawable.splash0094,
            R.drawable.splash0095, R.drawable.splash0096, R.drawable.splash0097,
            R.drawable.splash0098, R.drawable.splash0099, R.drawable.splash0100,
            R.drawable.splash0101, R.drawable.splash0102, R.drawable.splash0103,
            R.drawable.splash0104, R.drawable.splash0105, R.drawable.splash0106,
            R.drawable.splash0107, R.drawable.splash0108, R.drawable.splash0109,
            R.drawable.splash0110, R.drawable.splash0111, R.drawable.splash0112,
            R.drawable.splash0113, R.drawable.splash0114, R.drawable.splash0115,
            R.drawable.splash0116, R.drawable.splash0117, R.drawable.splash0118,
            R.drawable.splash0119, R.drawable.splash0120, R.drawable.splash0121};

    /**
     * Holds at most 10 elements, so put() blocks while it is full. Its raw type means readers must
     * cast what they take out.
     */
    private final BlockingQueue frameQueue = new ArrayBlockingQueue(10);
    /**
     * Only releases elements whose Delayed.getDelay has reached zero or less, so anything queued
     * here must implement Delayed.
     */
    private final DelayQueue delayQueue = new DelayQueue();
    /**
     * Shared between threads so a frame set elsewhere is visible to the UI thread without locking.
     * It must hold a Bitmap or null, because onDraw casts it.
     */
    private AtomicReference currentFrame = new AtomicReference();
    private final Paint paint;

    public SplashAnimation(final Context context, final AttributeSet attrs) {
	super(context, attrs);

	// The opaque alpha in the colour keeps drawn bitmaps fully opaque, since drawBitmap applies
	// the paint's alpha. Filtering and dithering are off, so pixels are copied without smoothing.
	paint = new Paint();

	paint.setColor(0xffffffff);
	paint.setAntiAlias(false);
	paint.setFilterBitmap(false);
	paint.setDither(false);
    }

    public static String getClassTag() {
	return TAG;
    }

    /**
     * Static accessors that take the instance let classes in other packages reach these private
     * fields.
     */
    public static BlockingQueue getFrameQueue(SplashAnimation object) {
	return object.frameQueue;
    }

    public static DelayQueue getDelayQueue(SplashAnimation object) {
	return object.delayQueue;
    }

    /**
     * Returns the shared static array itself rather than a copy.
     */
    public static int[] getFrameIds() {
	return frameIds;
    }

    public static AtomicReference getCurrentFrame(SplashAnimation object) {
	return object.currentFrame;
    }

    /** Starts the background threads that load and play the splash frames. */
    public final void startAnimation(final Context context) {
	// The third argument is the negation of the preference's isEnabled result.
	new SplashFrameLoaderThread(this, context, !AppPreferences.getInstance(context).isEnabled(context)).start();
	new SplashFramePlayerThread(this).start();
    }

    @Override
    public void onDraw(final Canvas canvas) {
	// The ImageView's own content is drawn first, so the frame is painted over it.
	super.onDraw(canvas);
	// The reference is read once into a local, so the null check and the draw use the same bitmap
	// even if another thread replaces it in between.
	final Bitmap currentFrame = (Bitmap) this.currentFrame.get();
	// Nothing is drawn until a frame has been set. The offsets use integer division: a 400x600
	// frame in a 480x800 view lands at (40, 100). A frame larger than the view gets negative
	// offsets and is clipped evenly on both sides.
	if (currentFrame != null) {
	    // Draws the current frame centred in the view.
	    canvas.drawBitmap(currentFrame, (this.getWidth() - currentFrame.getWidth()) / 2,
	        (this.getHeight() - currentFrame.getHeight()) / 2, this.paint);
	}
    }
}
