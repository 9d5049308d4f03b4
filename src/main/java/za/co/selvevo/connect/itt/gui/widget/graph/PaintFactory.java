package za.co.selvevo.connect.itt.gui.widget.graph;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints of the line graph: tooltip text, axis labels and grid lines.
 */
final class PaintFactory {

    /**
     * Tooltip text: white, or green for the value part (highlight true).
     */
    static Paint textPaint(final float size, final boolean highlight) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(highlight ? Color.rgb(0x66, 0xBB, 0x6A) : Color.WHITE);
        paint.setTextSize(size);
        return paint;
    }

    static Paint labelPaint(final int colour, final float size) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colour);
        paint.setTextSize(size);
        return paint;
    }

    static Paint gridPaint(final int colour) {
        final Paint paint = new Paint();
        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        return paint;
    }

    private PaintFactory() {
    }
}
