/*
 * Runnable that spins a wheel to a stored position through spinAnimated. That path never notifies
 * the spin listener; the notify field becomes the spinner's boolean argument instead.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

final class SpinStopTask
  implements Runnable
{
  final int durationMs;
  final boolean notify;
  final int position;
  final LottoWheelDrawable wheel;
  final LottoWheelView view;
  
  SpinStopTask(LottoWheelView lottoWheelView, LottoWheelDrawable lottoWheelDrawable, int paramInt, boolean paramBoolean)
  {
    this.view = lottoWheelView;
    this.wheel = lottoWheelDrawable;
    this.position = paramInt;
    this.notify = paramBoolean;
    // Same fixed 23 as in SpinStartTask.
    this.durationMs = 23;
  }
  
  @Override
  public final void run()
  {
    LottoWheelDrawable localLottoWheelDrawable = this.wheel;
    int i = this.position;
    boolean bool = this.notify;
    int j = this.durationMs;
    localLottoWheelDrawable.spinAnimated(i, bool, j);
  }
}
