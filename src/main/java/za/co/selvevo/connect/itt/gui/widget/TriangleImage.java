/*
 * Shows a filled triangle pointing left, right, up or down, drawn once into a bitmap of a given
 * width and height in a given color. The XML constructor reads orientation, color, width and
 * height from the MessageArrow styled attributes, defaulting to white and arrow_size; the other
 * constructor takes them directly. drawArrow reads the color, width and height fields, so they
 * must be set before it runs.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.session.StyleAttributes;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class TriangleImage extends ImageView {

    private int color;
    private int width;
    private int height;

    public TriangleImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 to 3 are read as orientation, color, width and height, so they must follow the
        // order of entries in StyleAttributes.MessageArrow.
        TypedArray typedArray = context.getTheme ().obtainStyledAttributes (attrs, StyleAttributes.MessageArrow,
                0, 0);

        try {
            String orientation = typedArray.getString (0);

            this.color = typedArray.getColor (1,
                    context.getResources ().getColor (R.color.white));
            
            this.width = typedArray.getDimensionPixelSize (2,
                    (int) context.getResources ().getDimension (R.dimen.arrow_size));
            this.height = typedArray.getDimensionPixelSize (3,
                    (int) context.getResources ().getDimension (R.dimen.arrow_size));

            // Orientation is compared case-insensitively; a blank or unrecognised value draws
            // nothing, and this constructor then sets no image.
            if (!ViewUtils.isBlankOrNull (orientation)) {
                if (Direction.LEFT.name().equalsIgnoreCase (orientation)) {
                    drawArrow(Direction.LEFT);
                } else if (Direction.RIGHT.name().equalsIgnoreCase (orientation)) {
                    drawArrow(Direction.RIGHT);
                } else if (Direction.UP.name().equalsIgnoreCase (orientation)) {
                    drawArrow(Direction.UP);
                } else if (Direction.DOWN.name().equalsIgnoreCase (orientation)) {
                    drawArrow(Direction.DOWN);
                }
            }
        } finally {
            // The finally block returns the TypedArray even if drawing throws.
            typedArray.recycle ();
        }
    }

    public TriangleImage (Context context, Direction direction, int color, int width, int height) {
        super(context);

        this.color = color;
        this.width = width;
        this.height = height;

        drawArrow(direction);
    }

    private void drawArrow (Direction direction) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        
        // Bitmap.createBitmap throws IllegalArgumentException when width or height is zero or
        // negative.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Path path = new Path();

        // Each path returns to its start. For LEFT with width 10 and height 21, the points are
        // (10,0), (0,10), (10,21), because height / 2 rounds 10.5 down to 10.
        if (direction == Direction.LEFT) {
            path.moveTo(width, 0);
            path.lineTo(0, height / 2);
            path.lineTo(width, height);
            path.lineTo(width, 0);
        } else if (direction == Direction.RIGHT) {
            path.moveTo(0, 0);
            path.lineTo(width, height / 2);
            path.lineTo(0, height);
            path.lineTo(0, 0);
        } else if (direction == Direction.UP) {
            path.moveTo(width / 2, 0);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width / 2, 0);
        } else if (direction == Direction.DOWN) {
            path.moveTo(width / 2, height);
            path.lineTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width / 2, height);
        }

        // If direction matches no branch, such as null from the second constructor, the path is
        // empty and a transparent bitmap is still set.
        canvas.drawPath(path, paint);

        setImageBitmap (image);
    }
}
