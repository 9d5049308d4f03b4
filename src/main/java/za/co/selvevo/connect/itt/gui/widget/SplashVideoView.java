/*
 * Sizes a video view from its layout attributes, stretches it to fill a portrait screen's width,
 * and mutes playback for some skin settings. Both constructors read the size from a referenced
 * style's layout dimensions first, then let literal layout_width and layout_height values override
 * it. onMeasure scales the stored size to the screen and keeps the original ratio. start decides
 * on muting and then hands off to the base player.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fnb.skin.SkinPolicy;
import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.gui.widget.video.VideoView;

public class SplashVideoView extends VideoView {

	@SuppressWarnings("unused")
	private static final String TAG = SplashVideoView.class.getSimpleName();
	/**
	 * Matches a whole number, optionally followed by a decimal fraction and "px" (for example
	 * "480" or "480.0px"), and captures only the integer part; values such as "match_parent" or
	 * "200dp" fail to match and are skipped.
	 */
	private static final Pattern DIMENSION_PATTERN = Pattern
			.compile("(\\d+)(?:\\.\\d*px)?");
	private int width = 0;
	private int height = 0;

	public SplashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readSizeAttributes(attrs);
	}

	public SplashVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readSizeAttributes(attrs);
	}

	private void readSizeAttributes(AttributeSet attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String attribute = attrs.getAttributeName(i);
				String value = attrs.getAttributeValue(i);
				if ("style".equals(attribute)) {
					String pkg = this.getContext().getPackageName();
					int id = this.getResources().getIdentifier(value, "style",
							pkg);
					TypedArray typedArray = this
							.getContext()
							.obtainStyledAttributes(
									id,
									new int[] {
											android.R.attr.layout_width,
											android.R.attr.layout_height });

					// 480 and 854 are used when the style leaves a dimension out.
					this.width = typedArray.getDimensionPixelSize(0, 480);
					this.height = typedArray.getDimensionPixelSize(1, 854);
					typedArray.recycle();
				}
			}
			// This second pass runs after the style pass, so explicit sizes on the element win
			// whatever order the attributes come in.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String attribute = attrs.getAttributeName(i);
				String value = attrs.getAttributeValue(i);
				if ("layout_width".equals(attribute)) {
					Matcher m = DIMENSION_PATTERN.matcher(value);
					if (m.matches()) {
						this.width = Integer.parseInt(m.group(1));
					}
				}
				if ("layout_height".equals(attribute)) {
					Matcher m = DIMENSION_PATTERN.matcher(value);
					if (m.matches()) {
						this.height = Integer.parseInt(m.group(1));
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		double aspectRatio = 1.0;
		// The ratio is height over width only for a taller-than-wide size, so 480x854 gives about
		// 1.779; otherwise it stays 1.0.
		if (this.width > 0 && this.width < this.height) {
			aspectRatio = (double) this.height / (double) this.width;
		}
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		
		// On a portrait screen bigger than the stored size in either direction, a 480x854 view on
		// a 720x1280 screen becomes 720x1281; the fields are overwritten, so later passes start
		// from that size.
		if (screenWidth < screenHeight
				&& (screenWidth > this.width || screenHeight > this.height)) {
			this.height = (int) (aspectRatio * screenWidth);
			this.width = screenWidth;
		}
		
		this.setMeasuredDimension(this.width, this.height);
	}

	@Override
	public void start() {
		Context context = this.getContext();
		String brand = context.getResources().getString(R.string.applicationSkin);
		// Sound is off when the skin policy mutes it, or when the skin name, lowercased, is
		// anything but the one literal checked.
		boolean muted = SkinPolicy.getInstance(context).isSoundMuted(context) || ! brand.toLowerCase(Locale.UK).equals("fnb");
		// Volume is set before super.start so playback begins already silent.
		if (muted) {
			this.setVolume(0);
		}
		super.start();
	}
}
