/*
 * Vertical flings faster than 4000 pixels per second become onDragStateChanged calls, with true
 * for upward flings. Returning true makes LottoWheelView skip its own handling of that event.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener
{

   final LottoWheelView wheel;


   WheelGestureListener(LottoWheelView wheel)
   {
      this.wheel = wheel;
   }


   @Override
   public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
   {
      boolean retVal = false;

      if (Math.abs(v1) > 4000)
      {
         if (wheel.listener != null)
         {
            wheel.listener.onDragStateChanged(wheel, v1 < 0);
         }

         retVal = true;
      }

      return retVal;
   }
}
