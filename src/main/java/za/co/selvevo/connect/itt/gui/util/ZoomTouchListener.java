/*
 * Drives touch input for ZoomImageView. Every event is first passed to the scale detector, and
 * then the action updates touchMode and the stored touch points. A move pans the shared matrix
 * within the limits that the scale listener keeps. An up event either reports a swipe at minimum
 * zoom or performs a click when the finger barely moved. The matrix is reapplied and the view
 * redrawn after every event, and the event is always consumed.
 */
package za.co.selvevo.connect.itt.gui.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener implements View.OnTouchListener {

	private final ZoomImageView view;

	ZoomTouchListener(ZoomImageView view) {		this.view = view;	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {

		view.scaleDetector.onTouchEvent(event);
		// The current translation is read before any change, so the clamps below work from the
		// matrix's position before this event.
		view.imageMatrix.getValues(view.matrixValues);

		// Keep track of the current scrolling position
		float x = view.matrixValues[Matrix.MTRANS_X];
		float y = view.matrixValues[Matrix.MTRANS_Y];
		PointF curr = new PointF(event.getX(), event.getY());

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			view.lastTouch.set(event.getX(), event.getY());
			view.touchStart.set(view.lastTouch);
			view.touchMode = 1;
			break;

		case MotionEvent.ACTION_MOVE:

			// If swiping is activated, skip scrolling
			if (view.touchMode == 2 || view.touchMode == 1 && view.currentScale > view.minScale) {
				// Panning happens during a pinch or, for one finger, only when zoomed in. At
				// minimum zoom lastTouch stays at the down point, so the swipe check on release
				// measures the whole drag.
				float deltaX = curr.x - view.lastTouch.x;
				float deltaY = curr.y - view.lastTouch.y;

				float scaleWidth = Math.round(view.contentWidth * view.currentScale);
				float scaleHeight = Math.round(view.contentHeight * view.currentScale);

				// Scroll VERTICAL
				if (scaleWidth < view.viewWidth) {

					// When the scaled content is narrower than the view, horizontal motion is
					// dropped and only vertical panning is clamped.
					deltaX = 0f;
					if (y + deltaY > 0) {
						deltaY = -y;
					} else if (y + deltaY < -view.maxTranslateY) {
						deltaY = -(y + view.maxTranslateY);
					}
				}
				// Scroll HORIZONTAL
				else if (scaleHeight < view.viewHeight) {
					deltaY = 0f;
					if (x + deltaX > 0) {
						deltaX = -x;
					} else if (x + deltaX < -view.maxTranslateX) {
						deltaX = -(x + view.maxTranslateX);
					}
				}
				// Scroll both
				else {
					// Each delta is trimmed so that the translation ends between -maxTranslate and
					// 0. For example, with x = -500, deltaX = -200 and maxTranslateX = 600, the
					// sum -700 is too far, so deltaX becomes -100 and x ends at -600.
					if (x + deltaX > 0) {
						deltaX = -x;
					} else if (x + deltaX < -view.maxTranslateX) {
						deltaX = -(x + view.maxTranslateX);
					}

					if (y + deltaY > 0) {
						deltaY = -y;
					} else if (y + deltaY < -view.maxTranslateY) {
						deltaY = -(y + view.maxTranslateY);
					}
				}

				// Move the image with the matrix
				view.imageMatrix.postTranslate(deltaX, deltaY);

				// Set the last touch location to the current
				view.lastTouch.set(curr.x, curr.y);
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			view.lastTouch.set(event.getX(), event.getY());
			view.touchStart.set(view.lastTouch);
			view.touchMode = 2;
			break;

		case MotionEvent.ACTION_UP:

			// A one-finger release at minimum zoom is a swipe. The sign of the horizontal travel
			// chooses the direction, and zero travel reports nothing.
			if (view.touchMode == 1 && view.minScale >= view.currentScale) {
				float deltaX = event.getX() - view.lastTouch.x;
				if (deltaX > 0) {
					view.callback.onSwipeRight();
				} else if (deltaX < 0) {
					view.callback.onSwipeLeft();
				}
				break;
			} else {
				view.touchMode = 0;
				int xDiff = (int) Math.abs(curr.x - view.touchStart.x);
				int yDiff = (int) Math.abs(curr.y - view.touchStart.y);
				// Movement of under 3 pixels on both axes since the down event counts as a tap.
				if (xDiff < 3 && yDiff < 3) {
					view.performClick();
				}
				break;
			}

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the pinch. Moves are then ignored until the next
			// first-finger down.
			view.touchMode = 0;
			break;
		}

		// Perform the transformation
		view.setImageMatrix(view.imageMatrix);

		// Force redraw
		view.invalidate();

		return true;
	}
}
