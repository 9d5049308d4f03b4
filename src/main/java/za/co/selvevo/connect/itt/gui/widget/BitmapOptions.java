/*
 * Decoding options for the animation frames: bitmaps decode unscaled, into 32-bit ARGB, purgeable
 * and input-shareable.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class BitmapOptions extends BitmapFactory.Options {

	public BitmapOptions() {
		this.inScaled = false;
		this.inPreferredConfig = Bitmap.Config.ARGB_8888;
		this.inPurgeable = true;
		this.inInputShareable = true;
	}

}
