/*
 * Callback given an item's position and whether it is now checked.
 */
package za.co.selvevo.connect.itt.gui.widget;

public interface ItemSelectionListener
{
    public abstract void onItemSelected(int position, boolean checked);
}
