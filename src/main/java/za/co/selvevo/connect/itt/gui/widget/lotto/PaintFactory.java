/*
 * Builds the centred, anti-aliased black label paint used for ball numbers.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.graphics.Paint;

public final class PaintFactory
{
  public static Paint createLabelPaint(float paramFloat, int paramInt)
  {
    Paint localPaint = new Paint();
    localPaint.setARGB(255, 255, 255, 255);
    localPaint.setTextAlign(Paint.Align.CENTER);
    localPaint.setTextSize(paramFloat);
    localPaint.setAntiAlias(true);
    localPaint.setColor(-16777216);
    // An alpha of -1 leaves the paint opaque. Any other value is averaged with 255, so 0 gives 127
    // and 230 gives 242.
    if (paramInt != -1) {
      localPaint.setAlpha((paramInt + 255) / 2);
    }
    return localPaint;
  }
}
