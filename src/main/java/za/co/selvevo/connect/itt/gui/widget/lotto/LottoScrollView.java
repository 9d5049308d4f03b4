/*
 * Scroll container that can centre a chosen descendant and then lock scrolling until it is
 * released. scrollToChild(child, true) scrolls the child into the middle and clears scrollEnabled.
 * scrollToChild(child, false) sets scrollEnabled again and, if the add button is enabled, jumps to
 * the bottom and focuses it. While locked, touch interception, ACTION_DOWN handling and scrollTo
 * calls are all refused.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.widget.GrayScrollView;

public class LottoScrollView extends GrayScrollView
{

   private static final String TAG = LottoScrollView.class.getSimpleName();


   private boolean scrollEnabled = true;


   public LottoScrollView(Context context)
   {
      super(context);
   }


   public LottoScrollView(Context context, AttributeSet attributeSet)
   {
      super(context, attributeSet);
   }


   public LottoScrollView(Context context, AttributeSet attributeSet, int defaultStyle)
   {
      super(context, attributeSet, defaultStyle);
   }


   public final void scrollToChild(View child, boolean enabled)
   {
      if (enabled)
      {
         // Walks up the parent chain, adding each ancestor's top, to get the child's offset inside
         // this view. If this view is never reached, nothing scrolls and the lock is not set.
         // Example: an 800 pixel viewport and a 100 pixel child at offset 1000 give heightDiff 350
         // and a scroll of 650.
         int childPos = child.getTop();
         int heightDiff = (getHeight() - child.getHeight()) / 2;
         ViewParent parent;

         while ((parent = child.getParent()) != null)
         {
            if (parent == this)
            {
               // Calls super.scrollTo because the overridden scrollTo does nothing if an earlier
               // call left the view locked. Both the result and heightDiff are clamped at 0.
               super.scrollTo(0, Math.max(0, childPos - Math.max(0, heightDiff)));
               scrollEnabled = false;
               break;
            }

            if (parent instanceof View == false)
               break;

            childPos += ((View)parent).getTop();
            child = (View)parent;
         }
      }
      else
      {
         scrollEnabled = true;
         final View addButton = findViewById(R.id.add);

         if (addButton != null && addButton.isEnabled())
         {
            fullScroll(View.FOCUS_DOWN);
            addButton.requestFocus();
         }
      }
   }


   @Override
   public boolean onInterceptTouchEvent(MotionEvent motionEvent)
   {
      return scrollEnabled && super.onInterceptTouchEvent(motionEvent);
   }


   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      super.onLayout(changed, l, t, r, b);
   }


   @Override
   public boolean onTouchEvent(MotionEvent motionEvent)
   {
      boolean retVal;

      switch (motionEvent.getAction())
      {
         case MotionEvent.ACTION_DOWN:
            retVal = scrollEnabled && super.onTouchEvent(motionEvent);
            break;
         default:
            retVal = super.onTouchEvent(motionEvent);
            break;
      }

      return retVal;
   }


   @Override
   public void scrollTo(int iX, int iY)
   {
      if (scrollEnabled)
      {
         super.scrollTo(iX, iY);
      }
   }
}
