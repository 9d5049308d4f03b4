/*
 * Receives the wheel and the index of its selected item.
 */
package za.co.selvevo.connect.itt.gui.widget.wheel;

public interface OnWheelItemListener {

	void onItemSelected(WheelView wheel, int index);
}
