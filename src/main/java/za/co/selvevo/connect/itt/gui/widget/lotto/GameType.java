package za.co.selvevo.connect.itt.gui.widget.lotto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.selvevo.connect.session.R;

/**
 * The set of supported game types.
 */
public enum GameType
{
   /**
    * One number array per wheel row. POWERBALL's last row is its bonus row, and LOTTO has no
    * icons.
    */
   LOTTO("LOTTO", false, null, LottoConstants.balls49, LottoConstants.balls49, LottoConstants.balls49, LottoConstants.balls49,
          LottoConstants.balls49, LottoConstants.balls49),
   POWERBALL("POWERBALL", true, new int[]{R.drawable.default_btn_icon, R.drawable.default_btn_icon},
             LottoConstants.balls45, LottoConstants.balls45, LottoConstants.balls45, LottoConstants.balls45,
             LottoConstants.balls45, LottoConstants.balls20);


   final String label;

   final LottoNumber[][] numberRows;

   final boolean hasBonus;

   final int[] drawables;


   /**
    * The order of rows sets their row index.
    */
   GameType(String label, boolean hasBonus, int[] drawables, LottoNumber[] ... rows)
   {
      this.label = label;
      numberRows = rows;
      this.hasBonus = hasBonus;
      this.drawables = drawables;
   }


   /**
    * Convert a label to an enum.
    *
    * @param label The label.
    * @return The enum, LOTTO by default.
    */
   public static GameType fromLabel(String label)
   {
      // Matching is exact, so a null or unknown label gives LOTTO.
      GameType retVal = LOTTO;

      for (GameType gameType : values())
      {
         if (gameType.label.equals(label))
         {
            retVal = gameType;
            break;
         }
      }

      return retVal;
   }


   /**
    * Get the valid numbers for the given row of the given game type.
    *
    * @param row The row.
    * @param previousNumbers Previous numbers.
    * @return A list of numbers.
    */
   public final List<LottoNumber> getRowNumbers(int row, LottoNumber ... previousNumbers)
   {
      List<LottoNumber> numbers = new ArrayList<LottoNumber>();

      // A row past the end gives an empty list.
      if (row < numberRows.length)
         numbers.addAll(Arrays.asList(numberRows[row]));

      // Don't filter bonus balls
      if (row != numberRows.length - 1 || hasBonus == false)
      {
         // Removes earlier picks by value, so a number cannot repeat across main rows. With
         // hasBonus, the last row keeps all its numbers, so a bonus ball may match an earlier
         // pick.
         numbers.removeAll(Arrays.asList(previousNumbers));
      }
      return numbers;
   }
}
