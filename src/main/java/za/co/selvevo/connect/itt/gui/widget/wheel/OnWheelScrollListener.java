package za.co.selvevo.connect.itt.gui.widget.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when wheel scroll stops.
     */
    void onScrollingFinished();
}
