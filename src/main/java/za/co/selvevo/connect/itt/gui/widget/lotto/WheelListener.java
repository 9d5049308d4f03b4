/*
 * Lets LottoWheelView report settled indices and flings, and ask which indices to skip.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public interface WheelListener
{

   void onWheelSettled(LottoWheelView wheel, int selectedIndex);


   void onDragStateChanged(LottoWheelView wheel, boolean upDown);


   int[] getBlockedIndices(LottoWheelView wheel);
}
