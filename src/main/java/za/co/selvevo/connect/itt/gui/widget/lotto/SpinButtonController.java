/*
 * Tracks which wheels are in the middle of a spin, as reported through WheelSpinListener. It
 * updates the board's spin and done buttons only when the set changes between empty and non-empty.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.view.View;
import android.widget.Button;

import java.util.HashSet;
import java.util.Set;

final class SpinButtonController
  implements WheelSpinListener
{
  final LottoWidget board;
  private final Button doneButton;
  /**
   * Wheels whose notifying spin has started and not yet stopped; the HashSet counts a repeated
   * start only once.
   */
  private final Set<LottoWheelDrawable> selectedBalls;
  private final Button spinButton;
  private final View view;
  private boolean noSelections;
  
  public SpinButtonController(final LottoWidget board2, final View view, final Button spinButton, final Button doneButton) {
    this.board = board2;
    this.selectedBalls = new HashSet();
    this.noSelections = true;
    this.view = view;
    this.spinButton = spinButton;
    this.doneButton = doneButton;
  }
  
  /**
   * The buttons are refreshed only when emptiness changes, but board.spinning is rewritten on
   * every call and is true while any wheel is spinning.
   */
  private void refreshButtons() {
    if (this.noSelections != this.selectedBalls.isEmpty()) {
      this.noSelections = this.selectedBalls.isEmpty();
      this.board.updateButtons(this.view, this.spinButton, this.doneButton, this.noSelections);
    }
    this.board.spinning = !this.noSelections;
  }
  
  @Override
  public final synchronized void onSpinStarted(final LottoWheelDrawable drawable) {
    this.selectedBalls.add(drawable);
    this.refreshButtons();
  }
  
  @Override
  public final synchronized void onSpinStopped(final LottoWheelDrawable drawable) {
    this.selectedBalls.remove(drawable);
    this.refreshButtons();
  }
}
