/*
 * Ball number with its decimal text label. Equality and hash use only the value, so GameType's
 * removeAll matches balls by number.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

public final class LottoNumber
{

   final int value;

   final String label;


   protected LottoNumber(int value)
   {
      this.value = value;
      label = Integer.toString(value);
   }


   @Override
   public final boolean equals(Object number)
   {
      return number != null && (number instanceof LottoNumber) && value == ((LottoNumber)number).value;
   }


   @Override
   public final int hashCode()
   {
      return value;
   }
}
