/*
 * Runnable that starts a spin of one wheel to a stored position through LottoWheelDrawable.spinTo,
 * which turns on listener notification.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

final class SpinStartTask
  implements Runnable
{
  final int durationMs;
  final int position;
  final LottoWheelDrawable wheel;
  final LottoWheelView view;
  
  SpinStartTask(LottoWheelView lottoWheelView, LottoWheelDrawable lottoWheelDrawable, int paramInt)
  {
    this.view = lottoWheelView;
    this.wheel = lottoWheelDrawable;
    this.position = paramInt;
    // Always 23; it goes to the WheelSpinner as its last argument.
    this.durationMs = 23;
  }
  
  @Override
  public final void run()
  {
    LottoWheelDrawable localLottoWheelDrawable = this.wheel;
    int i = this.position;
    int j = this.durationMs;
    localLottoWheelDrawable.spinTo(i, j);
  }
}
