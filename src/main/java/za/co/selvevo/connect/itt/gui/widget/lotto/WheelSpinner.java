/*
 * Spin animation driven through a SpinCallback, with one step for each run call. Each run passes
 * this object, the target index and the next precomputed offset to postStep. It then calls
 * onSpinStep, or onSpinEnd once the offsets are used up.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public final class WheelSpinner implements Runnable
{
   private SpinCallback callback;

   private int step = 0;

   private int[] offsets;

   private int startIndex;

   private long duration;


   protected WheelSpinner(SpinCallback callback, int currentIndex, int targetIndex, boolean directionSwitch,
                          int positionCount, int bitmapHeight, int duration)
   {
      this.callback = callback;
      this.duration = duration;

      computeOffsets(currentIndex, targetIndex, directionSwitch, positionCount, bitmapHeight);
   }


   private void computeOffsets(int startPosition, int position, boolean directionChanged, int mapPositions,
                               int bitmapHeight)
   {
      // Use modulo math to compute bottom-to-top range offsets
      int transferSize = directionChanged ? (position - startPosition + mapPositions) % mapPositions :
                         (startPosition - position + mapPositions) % mapPositions;
      // transferSize counts the positions from start to target in the spin direction, with four
      // offsets for each position. Example: with 49 positions, start 5 and target 10, a switched
      // direction gives 5 and so 20 offsets, and otherwise 44 and so 176 offsets.
      int fixPosition = position - 1;
      while (fixPosition < 0)
      {
         fixPosition += mapPositions;
      }
      // Wraps the target into 1..mapPositions, so target 0 with 49 positions gives 49.
      startIndex = (fixPosition % mapPositions) + 1;
      int blocks = bitmapHeight / 4;

      offsets = new int[transferSize * 4];
      int offsetSizes[] =
              directionChanged ?
              new int[]{blocks, 2 * blocks, 3 * blocks, bitmapHeight} :
              new int[]{-blocks, -2 * blocks, -3 * blocks, -bitmapHeight};

      int pos = 0;
      for (int i = 0; i < offsets.length; i++)
      {
         offsets[i] = offsetSizes[pos % offsetSizes.length];
         pos++;
      }
   }


   @Override
   public final void run()
   {
      if (step < offsets.length)
      {
         callback.postStep(this, startIndex, offsets[step % offsets.length], duration, false);
         callback.onSpinStep();
      }
      else
      {
         // With no offsets, 0 is posted because step % 0 would throw.
         if (offsets.length > 0)
         {
            callback.postStep(this, startIndex, offsets[step % offsets.length], duration, true);
            callback.onSpinEnd();
         }
         else
         {
            callback.postStep(this, startIndex, 0, duration, true);
            callback.onSpinEnd();
         }
      }
      step++;
   }
}
