/*
 * Callback pair a LottoWheelDrawable uses to report when a notifying spin starts and when it
 * stops.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public abstract interface WheelSpinListener
{
  public abstract void onSpinStarted(LottoWheelDrawable paramLottoWheelDrawable);
  
  public abstract void onSpinStopped(LottoWheelDrawable paramLottoWheelDrawable);

}
