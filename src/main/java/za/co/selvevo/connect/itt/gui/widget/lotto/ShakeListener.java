/*
 * Called once each time ShakeDetector's intensity rises above 4.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public interface ShakeListener
{

   void onShake();
}
