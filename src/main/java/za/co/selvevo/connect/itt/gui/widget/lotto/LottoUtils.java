/*
 * Helpers for the lotto widgets: picking a ball background by number range, putting a board letter
 * into template text, and checking a comma separated pick string.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.support.v4.content.res.ResourcesCompat;
import za.co.selvevo.connect.session.R;

public final class LottoUtils
{
  /**
   * Chooses the background by number band: 0, 1 to 13, 14 to 25, 26 to 37 and 38 to 49. The power
   * variant is used only when both flags are true. Negative numbers and numbers of 50 or more
   * return null.
   */
  public static Drawable createBallDrawable(Resources resources, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    Drawable localDrawable = null;
    if (paramInt == 0) {
      localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_0, null);
    } else if (paramInt < 14) {
      if ((paramBoolean1) && (paramBoolean2)) {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_01_to_13_power, null);
      } else {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_01_to_13, null);
      }
    }
    else if (paramInt < 26)
    {
      if ((paramBoolean1) && (paramBoolean2)) {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_14_to_25_power, null);
      } else {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_14_to_25, null);
      }
    }
    else if (paramInt < 38)
    {
      if ((paramBoolean1) && (paramBoolean2)) {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_26_to_37_power, null);
      } else {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_26_to_37, null);
      }
    }
    else if (paramInt < 50) {
      if ((paramBoolean1) && (paramBoolean2)) {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_38_to_49_power, null);
      } else {
        localDrawable = ResourcesCompat.getDrawable(resources, R.drawable.lotto_ball_bg_38_to_49, null);
      }
    }
    return localDrawable;
  }
  
  /**
   * Replaces every ${lottoboardid} with the letter for the board number, so board 3 gives C.
   * Numbers below 1 or of 27 and more are replaced with nothing, and null text is treated as
   * empty.
   */
  protected static String replaceBoardId(String paramString, int paramInt)
  {
    String str1 = null;
    if (paramString == null) {
      paramString = "";
    }
    Matcher localMatcher = Pattern.compile("\\$\\{lottoboardid\\}").matcher(paramString);
    StringBuffer localStringBuffer = new StringBuffer();
    if ((paramInt > 0) && (paramInt < LottoConstants.alphabet.length)) {
      str1 = new String(LottoConstants.alphabet, paramInt, 1);
    } else {
      str1 = "";
    }
    while (localMatcher.find())
    {
      localMatcher.appendReplacement(localStringBuffer, str1);
    }
    // appendTail copies the text after the last match, or the whole text if nothing matched.
    localMatcher.appendTail(localStringBuffer);
    return localStringBuffer.toString();
  }
  
  /**
   * With the flag set, the whole string must be exactly six comma separated digit runs, such as
   * 3,14,22,31,40,49. Without the flag, the result is true as soon as any comma separated part is
   * all digits, so 5,x passes and x,y fails.
   */
  public static boolean isValidPicks(String paramString, boolean paramBoolean)
  {
    if (paramString == null) {
      paramString = "";
    }
    String[] arrayOfString = paramString.split(",");
    boolean result = false;
    if (paramBoolean)
    {
      if (paramString != null) {
        result = paramString.matches("\\d+(?:,\\d+){5}");
      }
    }
    else
    {
      int i = arrayOfString.length;
      for (int j = 0;; j++)
      {
        if (j >= i) {
          break;
        }
        String str = arrayOfString[j];
        if (str.matches("\\d+")) {
          result = true;
          break;
        }
      }
    }
    return result;
  }
}
