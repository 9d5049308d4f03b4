/*
 * Drawable that paints a fixed string with a paint from ViewUtils.createTextPaint, pushed to the
 * right edge of its intrinsic width. That width is the public width field when it is not -1, and
 * the measured text width otherwise. Alpha and colour filter changes go straight to the paint.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import za.co.selvevo.connect.itt.util.ViewUtils;

public final class TextDrawable extends Drawable
{
    private final Context context;
    private final String text;
    private final Paint paint;
    /**
     * Set to any value but -1 to give the drawable a width wider or narrower than its text.
     */
    public int width;

    public TextDrawable(Context context, String text, int textSize)
    {
        this.context = context;
        this.text = text;
        this.paint = ViewUtils.createTextPaint(context, textSize);
        width = -1;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        int canvasHeight = canvas.getHeight();
        float descent = paint.descent();
        float ascent = paint.ascent();

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The text baseline is drawn at half the text's bounding-box height from the canvas top.
        int halfHeight = bounds.height() / 2;

        // x starts at 3 density-independent pixels plus the gap between the intrinsic width and
        // the text width. Example: with width 100 and text 60px wide at density 2, x = 6 + 40 =
        // 46.
        double density = 3f * context.getResources().getDisplayMetrics().density;
        int rightShift = getIntrinsicWidth() - ViewUtils.measureTextWidth(context, text);
        canvas.drawText(text, (float) (density + rightShift), halfHeight, paint);
    }

    @Override
    public final int getIntrinsicWidth()
    {
        if (width != -1)
        {
            return width;
        } else
        {
            return ViewUtils.measureTextWidth(context, text);
        }
    }

    @Override
    public final int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int i)
    {
        paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorfilter)
    {
        paint.setColorFilter(colorfilter);
    }
}
