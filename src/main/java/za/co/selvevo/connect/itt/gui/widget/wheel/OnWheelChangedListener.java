package za.co.selvevo.connect.itt.gui.widget.wheel;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel
     *        the wheel view whose state has changed
     * @param index
     *        the index of the current item
     */
    void onChanged(WheelView wheel, int index);
}
