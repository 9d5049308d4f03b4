/*
 * Background thread that works out a whole scroll from a current value to a target in steps of 2.
 * It queues one message per step on a DrawerHandler, 3 ms apart, and ends with a message that
 * makes the drawer lay itself out.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.os.Message;

public final class ScrollAnimationThread
  extends Thread
{
  private DrawerHandler handler;
  private int current;
  private int target;
  private int step;
  private long delayMs;
  
  protected ScrollAnimationThread(DrawerHandler handler, int currentValue, int targetValue)
  {
    this.handler = handler;
    this.current = currentValue;
    this.target = targetValue;
    this.step = 2;
    this.delayMs = 3L;
  }
  
  @Override
  public final void run()
  {
    long localDelay = 0L;
    
    // Each step moves at most 2 toward the target without going past it. Going from 10 to 15 posts
    // 12, 14 and 15 at delays of 0, 3 and 6 ms, and the final message follows at 9 ms.
    while (current != target)
    {
      if (target < current) {
        current = Math.max(current - step, target);
      } else {
        current = Math.min(current + step, target);
      }
      DrawerHandler handler2 = handler;
      int i2 = current;
      int i3 = target;
      int i4 = 1000;
      // Message 1000 carries the new value in arg1 and the target in arg2.
      Message localMessage2 = Message.obtain(handler2, i4, i2, i3);
      long l2 = localDelay;
      handler2.sendMessageDelayed(localMessage2, l2);
      localDelay += delayMs;
    }
    DrawerHandler handler = this.handler;
    int i1 = 1001;
    // Delayed past every step message, so the layout request comes last. If the start already
    // equals the target, it is sent with no delay.
    Message localMessage1 = Message.obtain(handler, i1);
    long l1 = localDelay;
    handler.sendMessageDelayed(localMessage1, l1);
  }
}
