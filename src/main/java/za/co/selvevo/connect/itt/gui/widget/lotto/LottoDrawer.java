/*
 * Shows or hides the drawer's header, selection, wheels, buttons and footer children according to
 * a DrawerState value passed to setState. The state starts as CLOSED. setState stores the new
 * state, looks each child up by id and sets its visibility. For CLOSED it also starts a
 * ScrollAnimationThread that feeds the shared DrawerHandler with an animation between two heights
 * taken from measured sizes.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.session.R;

public class LottoDrawer extends FrameLayout
{

   private static final String TAG = LottoDrawer.class.getSimpleName();



   private int state = DrawerState.CLOSED;


   private final DrawerHandler handler = new DrawerHandler(this);


   public LottoDrawer(Context context)
   {
      super(context);
   }


   public LottoDrawer(Context context, AttributeSet attributeSet)
   {
      super(context, attributeSet);
   }


   public LottoDrawer(Context context, AttributeSet attributeSet, int defaultStyle)
   {
      super(context, attributeSet, defaultStyle);
   }


   /**
    * All five child ids must be present and the view must already be measured, because both
    * targets read measured heights. The header is visible in every state. An unknown state changes
    * only the stored value and the header before the relayout.
    */
   final void setState(int state)
   {
      this.state = state;
      View header = findViewById(R.id.header);
      View selection = findViewById(R.id.selection);
      View wheels = findViewById(R.id.wheels);
      View buttons = findViewById(R.id.buttons);
      View footer = findViewById(R.id.footer);

      int openTarget = getMeasuredHeight() + buttons.getMeasuredHeight() + footer.getMeasuredHeight() + 4;
      int closedTarget = header.getMeasuredHeight() +
             wheels.getMeasuredHeight() +
             buttons.getMeasuredHeight() +
             footer.getMeasuredHeight();

      header.setVisibility(View.VISIBLE);

      switch (state)
      {
         case DrawerState.DRAWING_INST:
            selection.setVisibility(View.GONE);
            wheels.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);

            // Drops any queued messages 1000 and 1001 from the handler, so none left from an
            // earlier CLOSED transition are delivered after this state change.
            handler.removeMessages(1000);
            handler.removeMessages(1001);
            break;
         case DrawerState.ADD_FOR_SELECTION:
            selection.setVisibility(View.VISIBLE);
            wheels.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);

            handler.removeMessages(1000);
            handler.removeMessages(1001);
            break;
         case DrawerState.CLOSED:
            selection.setVisibility(View.GONE);
            wheels.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);

            // Each CLOSED transition starts a new thread, and earlier threads are not stopped
            // here.
            ScrollAnimationThread w = new ScrollAnimationThread(handler, openTarget, closedTarget);
            w.start();
            break;
         default:
            break;
      }

      // Relayout is needed so children set to GONE stop taking space.
      requestLayout();
   }
}
