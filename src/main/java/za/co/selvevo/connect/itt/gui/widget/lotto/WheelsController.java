/*
 * Links the board's wheel views to the LottoWidget. It collects up to six LottoWheelView instances
 * by id and passes drag changes to board.spinWheel, together with the numbers picked on the other
 * wheels. When a wheel settles, it stores that wheel's number as a LottoNumber tag. Both callbacks
 * end by refreshing the spin and done buttons from board.expanded. The list follows the order of
 * LottoConstants.wheelViewIds, so in a POWERBALL game the last wheel found is treated as the
 * powerball wheel.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import za.co.selvevo.connect.session.R;

final class WheelsController
  implements WheelListener
{
  final LottoWidget board;
  private final Activity activity;
  private final Button doneButton;
  private final View rootView;
  private final Button spinButton;
  private final List<LottoWheelView> wheels;
  
  private WheelsController(LottoWidget lottoWidget, Activity paramActivity, View paramView)
  {
    this.board = lottoWidget;
    this.wheels = new ArrayList();
    View localView = paramView.findViewById(R.id.wheels);
    int[][] arrayOfInt = LottoConstants.wheelViewIds;
    int i = arrayOfInt.length;
    for (int j = 0;; j++)
    {
      if (j >= i)
      {
        this.activity = paramActivity;
        this.rootView = paramView;
        this.spinButton = ((Button)paramView.findViewById(R.id.spin));
        this.doneButton = ((Button)paramView.findViewById(R.id.done));
        return;
      }
      int[] arrayOfInt1 = arrayOfInt[j];
      // Only the wheel id of each pair is used. Wheels that are not found are skipped, so the list
      // can hold fewer than six and the later indexes shift down.
      LottoWheelView localLottoWheelView = (LottoWheelView)localView.findViewById(arrayOfInt1[1]);
      if (localLottoWheelView != null) {
        this.wheels.add(localLottoWheelView);
      }
    }
  }
  
  /**
   * The byte argument is ignored; it only selects this constructor.
   */
  WheelsController(LottoWidget lottoWidget, Activity paramActivity, View paramView, byte unused)
  {
    this(lottoWidget, paramActivity, paramView);
  }
  
  @Override
  public final void onDragStateChanged(LottoWheelView paramLottoWheelView, boolean paramBoolean)
  {
    // Computed before spinWheel and passed to it along with the wheel's position in the list.
    int[] arrayOfInt = getBlockedIndices(paramLottoWheelView);
    int i = 0;
    for (;;)
    {
      int j = this.wheels.size();
      if (i >= j) {
        break;
      }
      List localList = this.wheels;
      if (paramLottoWheelView == localList.get(i))
      {
        this.board.spinWheel(this.activity, paramLottoWheelView, paramBoolean, i, arrayOfInt);
        break;
      } else {
        i++;
      }
    }
    // The buttons are refreshed even when the view is not in the list.
    LottoWidget lottowidget = this.board;
    View view = this.rootView;
    Button onSpinClickListener = this.spinButton;
    Button localButton2 = this.doneButton;
    boolean bool = lottowidget.expanded;
    lottowidget.updateButtons(view, onSpinClickListener, localButton2, bool);
  }
  
  // Collects the numbers picked on the other wheels; the powerball wheel itself gets none.
  @Override
  public final int[] getBlockedIndices(LottoWheelView paramLottoWheelView)
  {
    // One slot per wheel, filled from the front, with unused slots left at 0. With six wheels and
    // picks of 7 and 12 on other wheels, the result is 7, 12, 0, 0, 0, 0.
    int[] arrayOfInt1 = new int[this.wheels.size()];
    int[] arrayOfInt2 = arrayOfInt1;
    Arrays.fill(arrayOfInt2, 0);
    if ((this.board.game != GameType.POWERBALL) || (paramLottoWheelView != this.wheels.get(-1 + this.wheels.size())))
    {
      if (this.board.game == GameType.POWERBALL)
      {
        int k = 0;
        // Stops before the last wheel, so in POWERBALL the powerball pick never blocks a main
        // wheel.
        for (int j = 0; j < -1 + this.wheels.size(); j++)
        {
          LottoWheelView localLottoWheelView2 = (LottoWheelView)this.wheels.get(j);
          if (localLottoWheelView2 != paramLottoWheelView)
          {
            LottoNumber localLottoNumber2 = (LottoNumber)localLottoWheelView2.getTag();
            if (localLottoNumber2 != null)
            {
              arrayOfInt1[k] = localLottoNumber2.value;
              k++;
            }
          }
        }
      }
      else
      {
        int i = 0;
        Iterator localIterator = this.wheels.iterator();
        while (localIterator.hasNext())
        {
          LottoWheelView localLottoWheelView1 = (LottoWheelView)localIterator.next();
          // Wheels without a tag have no pick yet and add nothing.
          if (localLottoWheelView1 != paramLottoWheelView)
          {
            LottoNumber localLottoNumber1 = (LottoNumber)localLottoWheelView1.getTag();
            if (localLottoNumber1 != null)
            {
              arrayOfInt1[i] = localLottoNumber1.value;
              i++;
            }
          }
        }
      }
    }
    return arrayOfInt1;
  }
  
  @Override
  public final void onWheelSettled(LottoWheelView paramLottoWheelView, int paramInt)
  {
    Iterator localIterator = this.wheels.iterator();
    while (localIterator.hasNext())
    {
      LottoWheelView localLottoWheelView = (LottoWheelView)localIterator.next();
      if (localLottoWheelView == paramLottoWheelView)
      {
        // Settling at 0 leaves the previous tag in place.
        if (paramInt <= 0) {
          break;
        }
        // Value v maps to balls49[v - 1], so settling at 7 tags the ball built from 7; the tag
        // comes from balls49 for every game type.
        LottoNumber localLottoNumber = LottoConstants.balls49[(paramInt - 1)];
        localLottoWheelView.setTag(localLottoNumber);
        break;
      }
    }
    LottoWidget lottowidget = this.board;
    View view = this.rootView;
    Button onSpinClickListener = this.spinButton;
    Button localButton = this.doneButton;
    boolean bool = lottowidget.expanded;
    lottowidget.updateButtons(view, onSpinClickListener, localButton, bool);
  }
}
