/*
 * Turns device motion into onShake callbacks for registered ShakeListener objects.
 * setListening(true) registers this object for sensor updates. Each sample is queued on one daemon
 * thread as a SensorEventTask, which passes it to five motion detectors. A detector that fires
 * calls onMotionDetected. That call marks the detector consumed, updates the timing flags
 * SensorEventTask reads, and adds to a decaying intensity. onShake fires once when the intensity
 * passes 4, and shake detection re-arms after it falls below 1.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fnb.motion.AxisDetector;
import fnb.motion.ImpulseDetector;
import fnb.motion.JerkDetector;
import fnb.motion.MotionCallback;
import fnb.motion.MotionListener;
import fnb.motion.ShakeEvent;
import fnb.motion.VarianceDetector;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;

public class ShakeDetector implements SensorEventListener, MotionCallback
{

   private static final String TAG = ShakeDetector.class.getSimpleName();


   private final SensorManager sensorManager;


   /**
    * A single worker thread runs the samples in arrival order and keeps detector work off the
    * sensor callback.
    */
   private ExecutorService executor = Executors.newFixedThreadPool(1, new DaemonThreadFactory());


   /**
    * One ShakeEvent per detector, built with the number given below. SensorEventTask reads and
    * clears the magnitude and consumed fields.
    */
   List<ShakeEvent> sensorStates = new ArrayList<ShakeEvent>();


   long lastEventTime = 0L;


   boolean shakeActive = false;


   boolean pendingCheck = false;


   private List<ShakeListener> listeners = new LinkedList<ShakeListener>();


   /**
    * Until this time, detections do not change the intensity. It is Long.MAX_VALUE while not
    * listening.
    */
   private long ignoreUntil = 0L;

   private long recentSamples[] = {0L, 0L, 0L, 0L, 0L};


   private Map<MotionListener, Long> lastSeen = new HashMap<MotionListener, Long>();


   private long lastShakeTime = 0L;

   private double intensity = 0.0;

   private boolean inShake = false;



   public ShakeDetector(Context context)
   {
      sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

      JerkDetector jerkDetector = new JerkDetector(this);
      fnb.motion.ShakeDetector shakeDetector = new fnb.motion.ShakeDetector(this);
      VarianceDetector varianceDetector = new VarianceDetector(this);
      ImpulseDetector impulseDetector = new ImpulseDetector(this);
      AxisDetector axisDetector = new AxisDetector(this);



      // Every detector's last-seen time starts at construction, so a detection within 20 ms of
      // construction is not counted.
      long currentTime = System.currentTimeMillis();
      lastSeen.put(jerkDetector, currentTime);
      lastSeen.put(shakeDetector, currentTime);
      lastSeen.put(varianceDetector, currentTime);
      lastSeen.put(impulseDetector, currentTime);
      lastSeen.put(axisDetector, currentTime);

      sensorStates.add(new ShakeEvent(jerkDetector, 0.4));
      sensorStates.add(new ShakeEvent(shakeDetector, 0.2));
      sensorStates.add(new ShakeEvent(varianceDetector, 0.1));
      sensorStates.add(new ShakeEvent(impulseDetector, 0.5));
      sensorStates.add(new ShakeEvent(axisDetector, 0.5));

   }


   @Override
   public void onAccuracyChanged(Sensor sensor, int i)
   {
   }


   @Override
   public void onSensorChanged(SensorEvent sensorEvent)
   {
      SensorEventTask sensorEventTask = new SensorEventTask(this, sensorEvent);
      executor.submit(sensorEventTask);
   }


   @Override
   public final void onMotionDetected(MotionListener listener)
   {
      Long l = lastSeen.get(listener);
      long currentTime = System.currentTimeMillis();
      lastSeen.put(listener, currentTime);

      // A detection within 20 ms of the same detector's previous one only updates its last-seen
      // time.
      if (l == null || currentTime - l >= 20)
      {
         shakeActive = true;
         pendingCheck = true;
         lastEventTime = System.currentTimeMillis();

         for (ShakeEvent e : sensorStates)
         {
            if (listener == e.source)
            {
               e.consumed = true;
               break;
            }
         }

         // Intensity builds only after the start-up delay set by setListening, and only while at
         // least one listener is registered.
         if (currentTime > ignoreUntil && listeners.isEmpty() == false)
         {
            long y = currentTime - lastShakeTime;
            // The old intensity is scaled by e^(20/y) - 1, which stays above 1 only for gaps under
            // about 29 ms. With hits every 20 ms, intensity runs 0.25, 0.68, 1.42, 2.69, 4.87, so
            // the fifth hit crosses 4.0. A hit in the same millisecond keeps the intensity and adds
            // 0.25.
            intensity = (y > 0 ? Math.exp(20.0 / y) - 1.0 : 1.0) * intensity + 0.25;
            lastShakeTime = System.currentTimeMillis();


            if (!inShake && intensity > 4.0)
            {
               inShake = true;

               List<ShakeListener> snapshot;
               // The list is copied under the same lock as addListener and removeListener, so
               // callbacks run without holding it and may change the list.
               synchronized (this)
               {
                  snapshot = new ArrayList<ShakeListener>(listeners);
               }
               for (ShakeListener shakeListener : snapshot)
               {
                  shakeListener.onShake();
               }
            }
            else if (inShake && intensity < 1.0)
            {
               inShake = false;


               // Once a later hit leaves the intensity below 1, every detector is reset and
               // unmarked, ready for the next shake.
               for (ShakeEvent e : sensorStates)
               {
                  e.consumed = false;
                  e.source.reset();
               }
            }
         }
      }
   }


   public final synchronized void addListener(ShakeListener listener)
   {
      if (listener != null && listeners.contains(listener) == false)
      {
         listeners.add(listener);
      }
   }


   /**
    * Turning listening off blocks intensity updates and unregisters. Turning it on ignores motion
    * for 1250 ms, clears recentSamples and registers linear acceleration, or the raw accelerometer
    * on one device model. Without a sensor manager nothing happens.
    */
   public final void setListening(boolean listen)
   {

      if (sensorManager != null)
      {
         if (listen == false)
         {
            ignoreUntil = Long.MAX_VALUE;
            sensorManager.unregisterListener(this);
         }
         else
         {
            int sensorType;
            if ("samsung".equals(Build.MANUFACTURER) && "SM-A500FU".equals(Build.MODEL))
               sensorType = Sensor.TYPE_ACCELEROMETER;
            else
               sensorType = Sensor.TYPE_LINEAR_ACCELERATION;


            List<Sensor> sensors = sensorManager.getSensorList(sensorType);
            ignoreUntil = System.currentTimeMillis() + 1250;
            Arrays.fill(recentSamples, 0L);

            // Only the first sensor of the chosen type is registered
            if (!sensors.isEmpty())
            {
               sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
            }
         }
      }
   }


   public final synchronized void removeListener(ShakeListener listener)
   {
      listeners.remove(listener);
   }
}
