/*
 * Shared tables for the lotto widgets: letters for board tags, prebuilt ball arrays for 20, 45 and
 * 49 number games, a payout list, and the pick and wheel view id pair for each of six wheels.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import za.co.selvevo.connect.session.R;

public final class LottoConstants
{
  /**
   * Index 0 is a space, so LottoUtils.replaceBoardId turns board 1 into A, 2 into B, and so on up
   * to 26 for Z.
   */
  public static final char[] alphabet = ((String)" ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
  public static final LottoNumber[] balls20;
  public static final LottoNumber[] balls45 = createBalls(45);
  public static final LottoNumber[] balls49 = createBalls(49);
  public static final int[] payouts = {
    20, 60, 100, 140, 180, 200
  };
  public static final int[][] wheelViewIds = {
    {
      R.id.pick1, R.id.wheel1
    }, {
      R.id.pick2, R.id.wheel2
    }, {
      R.id.pick3, R.id.wheel3
    }, {
      R.id.pick4, R.id.wheel4
    }, {
      R.id.pick5, R.id.wheel5
    }, {
      R.id.pick6, R.id.wheel6
    }
  };
  
  static
  {
    balls20 = createBalls(20);
  }
  
  /**
   * Builds n balls from the numbers 1 to n in order. For n = 3 the array holds balls made from 1,
   * 2 and 3 at indexes 0, 1 and 2, so balls49[v - 1] is the ball for v.
   */
  private static LottoNumber[] createBalls(int paramInt)
  {
    LottoNumber[] arrayOfLottoNumber = new LottoNumber[paramInt];
    int i = 1;
    for (int j = 0;; j++)
    {
      if (j >= paramInt) {
        return arrayOfLottoNumber;
      }
      arrayOfLottoNumber[j] = new LottoNumber(i);
      i++;
    }
  }
}
