/*
 * Image view showing a LottoWheelDrawable that the user drags vertically to pick an index. Moves
 * shift the drawable by the drag distance. Lifting the finger snaps to the item nearest the
 * centre, steps past indices the WheelListener blocks, stores the result in the drawable and
 * reports it through onWheelSettled. A GestureDetector sees each event first, and a fling it
 * consumes skips this snapping. The drawable must be set with
 * setImageDrawable(LottoWheelDrawable), because touch handling reads the wheelDrawable field.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import za.co.selvevo.connect.session.StyleAttributes;

public class LottoWheelView extends ImageView
{

   private static final String TAG = LottoWheelView.class.getSimpleName();


   private GestureDetector gestureDetector;

   private float touchDownY;

   WheelListener listener;

   private LottoWheelDrawable wheelDrawable;


   public LottoWheelView(Context context)
   {
      super(context);
      touchDownY = 0;
      gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
   }


   public LottoWheelView(Context context, AttributeSet attributeSet)
   {
      super(context, attributeSet);
      TypedArray typed = context.obtainStyledAttributes(attributeSet, StyleAttributes.LottoWheelView);
      touchDownY = 0;
      gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
      typed.recycle();
   }


   public LottoWheelView(Context context, AttributeSet attributeSet, int defaultStyle)
   {
      super(context, attributeSet, defaultStyle);
      TypedArray typed = context.obtainStyledAttributes(attributeSet, StyleAttributes.LottoWheelView);
      touchDownY = 0;
      gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
      typed.recycle();
   }


   /**
    * Reports the index returned by the drawable, which may differ from the request. Does nothing
    * if the drawable is not a LottoWheelDrawable.
    */
   public final void setSelectedIndex(int selection)
   {
      int currentIndex;

      Drawable drawable = getDrawable();

      if (drawable instanceof LottoWheelDrawable)
      {
         currentIndex = ((LottoWheelDrawable)drawable).setCurrentIndex(selection);

         if (listener != null)
         {
            listener.onWheelSettled(this, currentIndex);
         }
      }
   }


   @Override
   public boolean onTouchEvent(MotionEvent motionEvent)
   {
      boolean retVal = false;

      if (motionEvent != null)
      {
         retVal = true;
         // Every non-null event is claimed, and the parent is told not to intercept, so an
         // enclosing scroll view cannot take over the drag.
         getParent().requestDisallowInterceptTouchEvent(true);

         if (gestureDetector.onTouchEvent(motionEvent) == false)
         {
            int currentIndex = -1;

            switch (motionEvent.getAction())
            {
               case MotionEvent.ACTION_DOWN:
                  touchDownY = motionEvent.getY();
                  break;
               case MotionEvent.ACTION_UP:
                  // Snap to the item nearest the centre, skipping blocked indices
                  LottoWheelDrawable drawable = wheelDrawable;
                  float y = motionEvent.getY() - touchDownY;
                  int indices[] = null;

                  if (listener != null)
                  {
                     indices = listener.getBlockedIndices(this);
                  }

                  if (!drawable.settled)
                  {
                     int candy = drawable.bitmap.getHeight();
                     drawable.itemSize = (int)(drawable.bitmap.getWidth() * LottoWheelDrawable.SPIN_SCALE);

                     int position = 0;
                     int offset = (candy / 2);
                     // scrolled is the drawable's offset minus the drag. scrollSteps counts the
                     // whole items from the centre slot to that scroll, which gives startGuess,
                     // and startOffset is the leftover pixel offset. Four consecutive items are
                     // tested, and the one whose middle is closest to half the bitmap height wins.
                     // Example: height 400, item 100, offset 0 and a drag up of 130 give scrolled
                     // 130, steps 0 and startOffset 20. Middles at 70, 170, 270 and 370 against a
                     // centre of 200 pick the current index plus one.
                     int scrolled = drawable.pixelOffset - (int)y;
                     int scrollSteps = ((candy - drawable.itemSize) / 2 - scrolled) / drawable.itemSize;
                     int startGuess = drawable.currentIndex - scrollSteps;
                     int startOffset = (candy - drawable.itemSize) / 2 - scrolled - drawable.itemSize * scrollSteps;

                     int shortestHop = Integer.MAX_VALUE;
                     int bestIndex = drawable.currentIndex - 1;

                     for (int i = 0; i < 4; i++)
                     {
                        int hop = Math.abs(offset - ((drawable.itemSize / 2) + startOffset));

                        if (hop < shortestHop)
                        {
                           shortestHop = hop;
                           bestIndex = position + startGuess;
                        }

                        startOffset += drawable.itemSize;
                        position++;
                     }

                     // Wraps into 0..safeIndex-1. With count 49 and a current index of 5,
                     // -1 becomes 48.
                     int safeIndex = drawable.count + (drawable.currentIndex == 0 ? 1 : 0);
                     currentIndex = (bestIndex + safeIndex) % safeIndex;
                     // Away from index 0, a result of 0 becomes count, so results fall in
                     // 1..count. Only a spin that starts at 0 can settle on 0.
                     if (drawable.currentIndex > 0 && currentIndex == 0)
                        currentIndex = safeIndex;

                     // Each blocked index is skipped by stepping -1 after a downward drag and +1
                     // otherwise. The list is scanned again after every step until the index is
                     // not blocked. The case of 0 from 0 is exempt.
                     if (indices != null && (currentIndex == 0 && drawable.currentIndex == 0) == false)
                     {
                        int hopDir = y > 0 ? -1 : 1;

                        boolean outer = true;
                        while (outer)
                        {
                           boolean inner = false;
                           for (int i : indices)
                           {
                              if (i == currentIndex)
                              {
                                 currentIndex = (currentIndex + hopDir + safeIndex) % safeIndex;
                                 if (drawable.currentIndex > 0 && currentIndex == 0)
                                    currentIndex = safeIndex;
                                 inner = true;
                                 break;
                              }
                           }

                           outer = inner;
                        }

                     }

                     currentIndex = drawable.setCurrentIndex(currentIndex);
                  }

                  // currentIndex stays -1 when the drawable was already settled, so no callback
                  // fires.
                  if (currentIndex >= 0 && listener != null)
                  {
                     listener.onWheelSettled(this, currentIndex);
                  }

                  break;
               case MotionEvent.ACTION_MOVE:
                  // Moves pass the raw drag distance to the drawable, and a cancel passes 0 to
                  // undo it.
                  wheelDrawable.setScrollOffset(motionEvent.getY() - touchDownY);
                  break;
               case MotionEvent.ACTION_CANCEL:
                  wheelDrawable.setScrollOffset(0f);
                  break;
               default:
                  retVal = super.onTouchEvent(motionEvent);
                  break;
            }
         }
      }

      return retVal;
   }


   public void setImageDrawable(LottoWheelDrawable drawable)
   {
      wheelDrawable = drawable;
      super.setImageDrawable(drawable);
   }
}
