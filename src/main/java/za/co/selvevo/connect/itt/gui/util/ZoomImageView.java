/*
 * An ImageView that fits a bitmap inside its bounds and lets the user pinch-zoom and pan it
 * through a shared image matrix. ZoomScaleListener and ZoomTouchListener read and write this
 * view's package-private fields directly: scale, translation limits, touch points and touchMode.
 * onMeasure recomputes the fit and resets the zoom. setImageBitmap must run first so that the
 * image size is known. Single-finger swipes at minimum zoom go to the SwipeListener.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

	float[] matrixValues;
	/**
	 * Set to 1 by a single-finger down, to 2 by a second pointer or a scale start, and to 0 after
	 * a release.
	 */
	int touchMode = 0;

	PointF lastTouch = new PointF();
	PointF touchStart = new PointF();
	Matrix imageMatrix = new Matrix();
	Context context;
	SwipeListener callback;
	ScaleGestureDetector scaleDetector;

	// Size of the visible part of the view
	float viewWidth;
	float viewHeight;

	// Size of the view content
	float contentWidth;
	float contentHeight;

	// Size of the image
	float imageWidth;
	float imageHeight;

	// Scaling factors
	float minScale = 1.0f;
	float maxScale = 4.0f;
	float currentScale = 1.0f;

	// Maximum scroll values
	float maxTranslateX;
	/**
	 * These equal the scaled content size minus the view size, because viewWidth*s - viewWidth -
	 * 2*offsetX*s = s*contentWidth - viewWidth. Translation is kept between minus this value and
	 * 0.
	 */
	float maxTranslateY;

	// Image offet
	float offsetX;
	float offsetY;

	public void setZoomImageViewCallback(SwipeListener newCallback) {
		this.callback = newCallback;
	}

	public ZoomImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);

		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
		imageMatrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new ZoomTouchListener(this));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Determine the viewable size
		viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Set scaling
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		// Fits the whole image. For a 1000x800 view and a 500x500 image, scale = min(2, 1.6) =
		// 1.6, so the image is drawn at 800x800.
		imageMatrix.setScale(scale, scale);
		setImageMatrix(imageMatrix);

		// Each measure resets the zoom to 1 and discards any earlier pan.
		currentScale = 1f;

		// Set offset
		offsetY = viewHeight - (imageHeight * scale);
		offsetX = viewWidth - (imageWidth * scale);
		// Halving the spare space centres the image. In the example above, offsetX = (1000 - 800)
		// / 2 = 100 and offsetY = 0.
		offsetY = offsetY / 2;
		offsetX = offsetX / 2;

		imageMatrix.postTranslate(offsetX, offsetY);

		// Set limits
		contentWidth  = viewWidth - (offsetX * 2);
		// The content size is the fitted image area inside the letterbox, 800x800 in the example.
		contentHeight = viewHeight - (offsetY * 2);

		maxTranslateX = viewWidth * currentScale - viewWidth - (offsetX * 2 * currentScale);
		maxTranslateY = viewHeight * currentScale - viewHeight - (offsetY * 2  * currentScale);

		// Update the view
		setImageMatrix(imageMatrix);
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		super.setImageBitmap(bm);

		// These sizes feed the fit computed in onMeasure.
		imageWidth  = bm.getWidth();
		imageHeight = bm.getHeight();
	}

	public void setMaxZoom(float newMaxScale) {
		this.maxScale = newMaxScale;
	}
}
