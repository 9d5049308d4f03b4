/*
 * Handles one sensor sample on ShakeDetector's worker thread. If a shake was active and no motion
 * has been detected for over 500 ms, each source is adjusted by every other state whose consumed
 * flag differs, using that state's flag and magnitude. After that, every consumed flag is cleared.
 * A pending check older than 2500 ms is cleared. Finally, the sample is passed to every detector
 * source.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.hardware.SensorEvent;

import fnb.motion.ShakeEvent;

final class SensorEventTask implements Runnable
{

   final ShakeDetector detector;

   final SensorEvent event;


   SensorEventTask(ShakeDetector detector, SensorEvent event)
   {
      this.detector = detector;
      this.event = event;
   }


   @Override
   public final void run()
   {
      long gap = System.currentTimeMillis() - detector.lastEventTime;

      if (detector.shakeActive && gap > 500L)
      {
         detector.shakeActive = false;

         for (ShakeEvent nonConsumed : detector.sensorStates)
         {
            for (ShakeEvent consumed : detector.sensorStates)
            {
               if (consumed != nonConsumed && consumed.consumed != nonConsumed.consumed)
                  consumed.source.adjust(nonConsumed.consumed, nonConsumed.magnitude);
            }
         }

         for (ShakeEvent consumed : detector.sensorStates)
         {
            if (consumed.consumed)
               consumed.consumed = false;
         }
      }


      if (detector.pendingCheck && gap > 2500L)
      {
         detector.pendingCheck = false;


         for (ShakeEvent consumed : detector.sensorStates)
         {
         }
      }


      for (ShakeEvent event : detector.sensorStates)
      {
         event.source.onSensorEvent(this.event);
      }
   }
}
