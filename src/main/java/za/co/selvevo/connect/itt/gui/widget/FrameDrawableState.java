/*
 * Recreatable state shared by frame animation drawables: the frame list, loop counters, paint and
 * layout values. newDrawable builds a drawable over this same instance, so every drawable made
 * from it reads and changes these fields together.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import fnb.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class FrameDrawableState extends Drawable.ConstantState {

	final ImageView imageView;
	final ImageLoader imageLoader;
	int changingConfigs;
	boolean shaderDirty, loop = true;
	List<Frame> frames = new ArrayList<Frame>();
	int loopCount = 0, frameDuration = 0, gravity = 119, density = 160;

	Paint paint = new Paint(0);

	FrameDrawableState(final ImageView iconView, final ImageLoader iconLoader) {
		this.imageView = iconView;
		this.imageLoader = iconLoader;
	}

	/**
	 * Decodes the first frame whose bytes are already loaded, or returns null when none are.
	 */
	public static Bitmap decodeFirstFrame(final FrameDrawableState state) {

		for (final Frame frame : state.frames) {
			if (frame.data != null) {
				return BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length, FrameAnimationDrawable.DECODE_OPTIONS);
			}
		}
		return null;
	}

	public static void addFrame(final FrameDrawableState frameDrawableState, final String key) {

		// Asks for the bytes at once; a null result leaves the frame for the decoder thread to
		// fetch again.
		frameDrawableState.frames.add(new Frame(key, frameDrawableState.imageLoader.getIconBytes(key)));
	}

	@Override
	public final int getChangingConfigurations() {
		return this.changingConfigs;
	}

	@Override
	public final Drawable newDrawable() {
		return new FrameAnimationDrawable(this);
	}

	@Override
	public final Drawable newDrawable(final Resources res) {
		return new FrameAnimationDrawable(this);
	}
}
