/*
 * Handler that passes layout requests to a LottoDrawer held only through a weak reference, so a
 * queued message does not keep the drawer alive.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class DrawerHandler
  extends Handler
{
  private final WeakReference<LottoDrawer> drawerRef;
  
  protected DrawerHandler(LottoDrawer paramLottoDrawer)
  {
    this.drawerRef = new WeakReference(paramLottoDrawer);
  }
  
  @Override
  public final void handleMessage(Message paramMessage)
  {
    LottoDrawer localLottoDrawer = (LottoDrawer)this.drawerRef.get();
    int i = paramMessage.what;
    // Only message 1001, which ScrollAnimationThread posts after its last scroll step, leads to a
    // layout. A message that arrives after the drawer has been collected is dropped.
    if ((localLottoDrawer != null) && (i == 1001)) {
      localLottoDrawer.requestLayout();
    }
  }
}
