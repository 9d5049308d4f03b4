/*
 * Runnable that stops a wheel's running spin and jumps it straight to a stored index; run uses
 * only the wheel and the position.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

final class CancelAndSetTask
  implements Runnable
{
  final LottoWheelView view;
  final LottoWheelDrawable wheel;
  final int position;
  
  CancelAndSetTask(LottoWheelView lottoWheelView, LottoWheelDrawable lottoWheelDrawable, int paramInt)
  {
    this.view = lottoWheelView;
    this.wheel = lottoWheelDrawable;
    this.position = paramInt;
  }
  
  @Override
  public final void run()
  {
    LottoWheelDrawable localLottoWheelDrawable = this.wheel;
    int i = this.position;
    Runnable localRunnable = this.wheel.animation;
    // Unscheduling comes first so the spin runnable cannot post another step that moves the index
    // after it has been set.
    localLottoWheelDrawable.unscheduleSelf(localRunnable);
    localLottoWheelDrawable.setCurrentIndex(i);
  }
}
