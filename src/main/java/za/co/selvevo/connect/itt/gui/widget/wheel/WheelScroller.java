/*
 * Holds the position, bounds, velocity and timing state of a wheel scroll, a deceleration derived
 * from screen density and the platform scroll friction, and a normalised viscous-fluid easing
 * curve.
 */
package za.co.selvevo.connect.itt.gui.widget.wheel;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

public final class WheelScroller
{
  final float deceleration;
  Interpolator interpolator;
  long startTime;
  float deltaX;
  float deltaY;
  int duration;
  int startX;
  int startY;
  int finalX;
  int finalY;
  int minX;
  int maxX;
  int minY;
  int maxY;
  int currX;
  int currY;
  float currVelocity;
  int mode;
  float progress = 0.0F;
  float scale = 1.0F;
  boolean finished = true;
  float velocity;
  private static float VISCOUS_FLUID_DENSITY = 8.0F;
  private static float VISCOUS_FLUID_NORMALIZE;

  public WheelScroller(final Context context)
  {
    this(context, null);
  }

  public WheelScroller(final Context context, final Interpolator interpolator)
  {
    this.interpolator = interpolator;
    this.deceleration = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * ViewConfiguration.getScrollFriction();
  }

  static float viscousFluid(float x)
  {
    // After normalising, the curve maps 0 to 0 and 1 to 1; inputs below 1/8 take the first branch.
    x *= VISCOUS_FLUID_DENSITY;
    if (x < 1.0F)
    {
      x -= (1.0F - (float)Math.exp(-x));
    }
    else
    {
      float start = 0.36787945F;
      x = 1.0F - (float)Math.exp(1.0F - x);
      x = start + (1.0F - start) * x;
    }
    return x * VISCOUS_FLUID_NORMALIZE;
  }

  static
  {
    // Set to 1 first because viscousFluid multiplies by this field; left at its default of 0, the
    // divisor would be 0. DENSITY is already 8 here, since its initializer comes earlier in the
    // class.
    VISCOUS_FLUID_NORMALIZE = 1.0F;
    VISCOUS_FLUID_NORMALIZE = 1.0F / viscousFluid(1.0F);
  }
}
