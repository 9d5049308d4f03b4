/*
 * Handles pinch gestures for ZoomImageView. It multiplies the view's currentScale by each gesture
 * factor, clamps the result to the min and max scale, and applies the matching factor to the
 * shared image matrix. It then recomputes the pan limits and, when zooming out, moves the matrix
 * translation back within them so that no empty edge opens up.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final ZoomImageView view;

	ZoomScaleListener(ZoomImageView view) {
		this.view = view;
	}
	
	@Override
	public final boolean onScale(final ScaleGestureDetector detector) {

		float scaleFactor = detector.getScaleFactor();
		float origScale = view.currentScale;
		view.currentScale *= scaleFactor;

		// Scale can never exceed set values
		if (view.currentScale > view.maxScale) {
			view.currentScale = view.maxScale;
			// The factor is recomputed so that the matrix lands exactly on the limit. For example,
			// at scale 3.5 a factor of 1.5 gives 5.25, which is clamped to 4, so the applied
			// factor becomes 4/3.5 ≈ 1.14.
			scaleFactor = view.maxScale / origScale;
		} else if (view.currentScale < view.minScale) {
			view.currentScale = view.minScale;
			scaleFactor = view.minScale / origScale;
		}

		view.maxTranslateX = view.viewWidth * view.currentScale
				- view.viewWidth
				- (view.offsetX * 2 * view.currentScale);
		// With contentWidth 800 at scale 2 in a 1000-wide view, maxTranslateX = 1600 - 1000 = 600.
		view.maxTranslateY = view.viewHeight * view.currentScale
				- view.viewHeight
				- (view.offsetY * 2 * view.currentScale);

		// If the image is smaller than the view
		if (view.contentWidth * view.currentScale <= view.viewWidth
				|| view.contentHeight * view.currentScale <= view.viewHeight) {

			// Scale from the center of the view
			view.imageMatrix.postScale(
					scaleFactor, 
					scaleFactor, 
					view.viewWidth / 2,
					view.viewHeight / 2);

			// Only shrinking can leave the image past its bounds. When the scaled width is still
			// narrower than the view, only y is clamped to the range from -maxTranslateY to 0;
			// otherwise only x is clamped.
			if (scaleFactor < 1) {
				view.imageMatrix.getValues(view.matrixValues);
				float x = view.matrixValues[Matrix.MTRANS_X];
				float y = view.matrixValues[Matrix.MTRANS_Y];

				if (scaleFactor < 1) {
					if (Math.round(view.contentWidth * view.currentScale) < view.viewWidth) {
						if (y < -view.maxTranslateY) {
							view.imageMatrix.postTranslate(0, -(y + view.maxTranslateY));
						} else if (y > 0) {
							view.imageMatrix.postTranslate(0, -y);
						}
					} else {
						if (x < -view.maxTranslateX) {
							view.imageMatrix.postTranslate(-(x + view.maxTranslateX), 0);
						} else if (x > 0) {
							view.imageMatrix.postTranslate(-x, 0);
						}
					}
				}
			}

		} 
		// Scale from the touch point
		else {
			// When the content covers the view on both axes, scaling is centred on the pinch
			// focus. When shrinking, both axes are then clamped into range.
			view.imageMatrix.postScale(
						scaleFactor, 
						scaleFactor, 
						detector.getFocusX(),
						detector.getFocusY());
			view.imageMatrix.getValues(view.matrixValues);

			float x = view.matrixValues[Matrix.MTRANS_X];
			float y = view.matrixValues[Matrix.MTRANS_Y];

			// Check which borders are visible
			if (scaleFactor < 1) {
				if (x < -view.maxTranslateX) {
					view.imageMatrix.postTranslate(-(x + view.maxTranslateX), 0);
				} else if (x > 0) {
					view.imageMatrix.postTranslate(-x, 0);
				}

				if (y < -view.maxTranslateY) {
					view.imageMatrix.postTranslate(0, -(y + view.maxTranslateY));
				} else if (y > 0) {
					view.imageMatrix.postTranslate(0, -y);
				}
			}
		}

		return true;
	}
	

	@Override
	public final boolean onScaleBegin(final ScaleGestureDetector detector) {
		// Mode 2 makes ZoomTouchListener treat later moves as panning, not as a swipe.
		view.touchMode = 2;
		return true;
	}
}
