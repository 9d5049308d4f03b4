/*
 * Receives left or right swipe events from ZoomTouchListener.
 */
package za.co.selvevo.connect.itt.gui.util;

public interface SwipeListener {
	public void onSwipeLeft();
	public void onSwipeRight();
}
