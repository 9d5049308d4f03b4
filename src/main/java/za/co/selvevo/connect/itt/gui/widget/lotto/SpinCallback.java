/*
 * Receives each step and the end of a WheelSpinner animation.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public interface SpinCallback
{

   void postStep(Runnable runnable, int to, int delta, long duration, boolean end);


   void onSpinStep();


   void onSpinEnd();
}
