/*
 * Drawable that renders one lotto wheel: two guide lines, an optional icon, and five balls around
 * the current index, moved by drag and spin offsets. A spin is started by scheduling a
 * WheelSpinner on the drawable. The SpinCallback hooks postStep, onSpinStep and onSpinEnd then
 * move the index or end the spin. They report to the WheelSpinListener only when the spin came
 * from spinTo. The settled flag is true while a spin runs: it blocks a second spin and drag
 * scrolling and draws the balls at full alpha, and setCurrentIndex clears it again.
 */
package za.co.selvevo.connect.itt.gui.widget.lotto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.templates.TemplateLottoViewActivity;

public class LottoWheelDrawable
  extends Drawable
  implements SpinCallback
{
  private static final String TAG = LottoWheelDrawable.class.getSimpleName();
  /**
   * Height of one ball slot relative to the drawable's width; drawWheel derives itemSize from it.
   */
  static float SPIN_SCALE = 1.15F;
  final Bitmap bitmap;
  /**
   * The spin runnable now scheduled; CancelAndSetTask unschedules it.
   */
  Runnable animation;
  int currentIndex;
  private String labelText;
  private final WheelSpinListener listener;
  private Resources resources;
  /**
   * Pixel height of one ball slot. It starts at 10 and drawWheel recalculates it from the bounds
   * width on every draw.
   */
  int itemSize;
  /**
   * Drag distance in pixels, set through setScrollOffset only while no spin runs.
   */
  private int scrollOffset = 0;
  int count = 0;
  /**
   * Pixel position within one slot during a spin, set by postStep.
   */
  int pixelOffset = 0;
  
  private int iconResId;
  private int padding;
  boolean settled;
  private boolean notifyListener;
  private boolean powerBall;
  
  public LottoWheelDrawable(Resources paramResources, WheelSpinListener paramWheelSpinListener, int paramInt1, Bitmap paramBitmap, boolean paramBoolean, String paramString, int paramInt2)
  {
    this.labelText = "LOTTO";
    this.currentIndex = 0;
    this.pixelOffset = 0;
    this.scrollOffset = 0;
    this.count = 0;
    this.iconResId = 0;
    this.padding = 0;
    
    this.settled = false;
    this.notifyListener = false;
    this.powerBall = false;
    
    this.resources = paramResources;
    this.count = paramInt1;
    this.listener = paramWheelSpinListener;
    this.bitmap = paramBitmap;
    this.powerBall = paramBoolean;
    this.labelText = paramString;
    this.iconResId = paramInt2;
    
    this.itemSize = 10;
  }
  
  /**
   * Does nothing while a spin is running. Otherwise it clears both offsets and schedules a new
   * WheelSpinner to run at once. The spinner starts from the current index and gets the itemSize
   * from the most recent draw.
   */
  private void startSpin(int paramInt1, boolean paramBoolean1, int paramInt2, boolean paramBoolean2)
  {
    if (!this.settled)
    {
      this.notifyListener = paramBoolean2;
      this.pixelOffset = 0;
      this.scrollOffset = 0;
      this.settled = true;
      WheelSpinner localWheelSpinner = new WheelSpinner(this, this.currentIndex, paramInt1, paramBoolean1, this.count, this.itemSize, paramInt2);
      this.animation = localWheelSpinner;
      scheduleSelf(this.animation, 0L);
    }
  }
  
  // Draws the five balls around the current index, shifted by the scroll and animation offsets.
  private void drawWheel(Canvas paramCanvas, boolean paramBoolean)
  {
    Rect localRect = getBounds();
    int i = localRect.width();
    int j = localRect.height();
    this.itemSize = (int)(i * SPIN_SCALE);
    // Vertical margin that centres one slot: a height of 300 with itemSize 115 gives 92.
    int m = (j - this.itemSize) / 2;
    // Whole slots dragged, with the sign reversed: a drag of exactly one itemSize gives -1, so the
    // previous index is drawn in the centre.
    int n = this.scrollOffset != 0 ? -this.scrollOffset / this.itemSize : 0;
    // Top of the first of five slots: two slots above the centre slot, plus the leftover drag
    // within one slot and the spin pixel offset.
    int i1 = -2 * this.itemSize + m + this.scrollOffset % this.itemSize + (this.itemSize - i) / 2 + this.pixelOffset;
    int j1 = this.currentIndex + n;
    // Top of the centre slot, used as the reference for fading.
    int k1 = (this.itemSize - i) / 2 + m + this.pixelOffset;
    int m1 = this.count;
    // With index 0 (no pick) the cycle has count + 1 positions, 0 to count, so the blank ball is
    // included. With a pick, a result of 0 is drawn as count, so with count 49 the values run 1 to
    // 49 and 0 never appears.
    if (!paramBoolean) {
      m1++;
    }
    int alpha = 255;
    for (int p = -2; p <= 2; p++)
    {
      int i3 = (j1 + p + m1) % m1;
      if ((paramBoolean) && (i3 == 0)) {
        i3 = m1;
      }
      // Fade by distance from the centre slot: each 8 pixels is one step, capped at 10, and each
      // step takes 23 off 230. The centre slot with no drag draws at 230, and a slot 80 or more
      // pixels away draws at 0.
      int i5 = Math.abs(k1 - i1) >> 3;
      if (i5 > 10) {
        i5 = 10;
      }
      if (!this.settled)
      {
        alpha = 230 - i5 * 23;
        if (alpha < 0) {
          alpha = 0;
        }
      }
      Drawable localDrawable = LottoUtils.createBallDrawable(this.resources, i3, this.powerBall, false);
      localDrawable.setAlpha(alpha);
      localDrawable.setBounds(this.padding, i1 + this.padding, i - this.padding, i1 + i - this.padding);
      localDrawable.draw(paramCanvas);
      // The label size is half the inner width, and the 0 ball gets half of that.
      float f = (i - this.padding * 2) / 2.0F;
      if (i3 == 0) {
        f *= 0.5F;
      }
      Paint localPaint = PaintFactory.createLabelPaint(f, alpha);
      int i4 = i / 2;
      // Moves the baseline by half of ascent plus descent so the text sits centred in the square
      // ball.
      int textOffset = (int)(i4 - (localPaint.descent() + localPaint.ascent()) / 2.0F);
      String label = String.valueOf(i3);
      if (i3 == 0)
      {
        // Ball 0 shows POWER or LOTTO depending on the wheel's label text, and POWER is drawn
        // smaller so it fits.
        if (this.labelText.toLowerCase().contains("power"))
        {
          localPaint.setTextSize(0.9F * f);
          label = "POWER";
        }
        else
        {
          label = "LOTTO";
        }
      }
      paramCanvas.drawText(label, i4, i1 + textOffset, localPaint);
      i1 += this.itemSize;
    }
  }
  
  /**
   * Clears both offsets and the settled flag so dragging works again, redraws, and returns the
   * index now stored.
   */
  public final int setCurrentIndex(int paramInt)
  {
    this.settled = false;
    this.pixelOffset = 0;
    this.scrollOffset = 0;
    int i = this.count + (this.currentIndex == 0 ? 1 : 0);
    this.currentIndex = ((paramInt + i) % i);
    this.currentIndex = paramInt;
    invalidateSelf();
    return this.currentIndex;
  }
  
  @Override
  public final void onSpinStep()
  {
    if ((listener != null) && (notifyListener)) {
      listener.onSpinStarted(this);
    }
  }
  
  public final void setScrollOffset(float paramFloat)
  {
    if (!this.settled)
    {
      this.scrollOffset = ((int)paramFloat);
      invalidateSelf();
    }
  }
  
  public final void spinTo(int paramInt1, int paramInt2)
  {
    startSpin(paramInt1, false, paramInt2, true);
  }
  
  public final void spinAnimated(int paramInt1, boolean paramBoolean, int paramInt2)
  {
    startSpin(paramInt1, paramBoolean, paramInt2, false);
  }
  
  /**
   * Handles one frame of a spin. The travel distance modulo itemSize becomes pixelOffset. At each
   * exact slot boundary the index moves one step, backward when the travel is negative, wrapping
   * within 0 to count - 1. A travel of 0 also counts as a boundary and moves forward. Example:
   * with count 49 and index 48, a travel of +itemSize moves to 0. If the final flag is set, the
   * wheel snaps to the target index and the runnable is unscheduled. Otherwise it is rescheduled
   * to run the given delay from now.
   */
  @Override
  public final void postStep(Runnable paramRunnable, int paramInt1, int paramInt2, long paramLong, boolean paramBoolean)
  {
    int i = paramInt2 % this.itemSize;
    int k = this.currentIndex;
    if (i == 0) {
      if (paramInt2 < 0) {
        k = (this.currentIndex + this.count + -1) % this.count;
      } else {
        k = (this.currentIndex + 1) % this.count;
      }
    }
    if (paramBoolean)
    {
      setCurrentIndex(paramInt1);
      unscheduleSelf(paramRunnable);
    }
    else
    {
      this.pixelOffset = i;
      this.currentIndex = k;
      invalidateSelf();
      scheduleSelf(paramRunnable, SystemClock.uptimeMillis() + paramLong);
    }
  }
  
  @Override
  public final void onSpinEnd()
  {
    if ((listener != null) && (notifyListener)) {
      listener.onSpinStopped(this);
    }
  }
  
  /**
   * Draws the frame first and the balls after it, so the balls are painted over the guide lines
   * and the icon.
   */
  @Override
  public void draw(Canvas canvas)
  {
    int j = getBounds().height();
    int i = getBounds().width();
    // Padding is one 25th of the width, so a width of 100 gives 4. Widths under 50 use 1, so the
    // padding is never 0.
    this.padding = (i / 25);
    if (i < 50) {
      this.padding = 1;
    }
    int i1 = padding;
    int i2 = i - padding * 2;
    // TemplateLottoViewActivity.sharedResources must be set before the first draw.
    int i3 = TemplateLottoViewActivity.sharedResources.getColor(R.color.lotto_blue);
    Paint paint1 = new Paint();
    paint1.setColor(i3);
    float f = 2.0F;
    paint1.setStrokeWidth(f);
    Paint paint2 = new Paint();
    paint2.setAntiAlias(true);
    paint2.setAlpha(255);
    // Guide lines sit 3 px outside the middle third of the height, framing the centre slot, and
    // run from x = padding to x = width - 2 * padding.
    int m = j / 3 - 3;
    float f1 = i1;
    float f2 = i2;
    f = m;
    canvas.drawLine(f1, f, f2, f, paint1);
    f = j * 2 / 3 + 3;
    canvas.drawLine(f1, f, f2, f, paint1);
    if (iconResId > 0)
    {
      // The icon is decoded again on every draw, scaled into the middle third, and recycled right
      // after it is drawn.
      Bitmap icon = BitmapFactory.decodeResource(resources, iconResId);
      if (icon != null)
      {
        Rect rect = new Rect();
        rect.left = i1;
        rect.right = (i1 + i2);
        rect.top = j / 3 + 1;
        rect.bottom = j * 2 / 3 - 1;
        canvas.drawBitmap(icon, null, rect, paint2);
        icon.recycle();
      }
    }
    // Index 0 means no pick yet, and that case is drawn with the extra blank position in the
    // cycle.
    if (currentIndex == 0) {
      drawWheel(canvas, false);
    } else {
      drawWheel(canvas, true);
    }
  }
  
  @Override
  public int getIntrinsicHeight()
  {
    // Intrinsic size comes from the bitmap passed to the constructor; draw never paints that
    // bitmap.
    return bitmap.getHeight();
  }
  
  @Override
  public int getIntrinsicWidth()
  {
    return bitmap.getWidth();
  }
  
  @Override
  public int getOpacity()
  {
    // -3 is PixelFormat.TRANSLUCENT.
    return -3;
  }
  
  /**
   * Alpha set from outside is ignored; drawWheel sets alpha on each ball instead.
   */
  @Override
  public void setAlpha(int paramInt) {}
  
  @Override
  public void setColorFilter(ColorFilter paramColorFilter) {}
}
