/*
 * Draws the model's crop rectangle over the fitted image by mapping it through the image matrix.
 * Drag moves are turned into moves of that rectangle by mapping the finger's offset back through
 * the inverted matrix. The model is assigned from outside (DefaultCropTask sets it); while it is
 * null, no outline is drawn and touches are ignored.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image to crop, fitted to the view, with the crop area outlined; dragging moves the
 * crop area.
 */
public class CropImageView extends ImageView {
    CropModel model;
    private final Paint outline = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(0xFFFF8A00);
    }

    /** Shows bitmap; resetSupp drops the crop area, which belongs to the previous bitmap. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        if (resetSupp) {
            // The old rectangle was in the previous bitmap's coordinates, so it must not be drawn
            // over the new one.
            model = null;
        }
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null) {
            RectF area = new RectF(model.cropRect);
            // The image matrix takes no account of padding, so the padding is added next.
            getImageMatrix().mapRect(area);
            area.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(area, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Matrix toBitmap = new Matrix();
            getImageMatrix().invert(toBitmap);
            float[] delta = { event.getX() - lastX, event.getY() - lastY };
            // mapVectors skips translation and applies only the scale; at a fit scale of 0.5, a
            // 10-pixel drag becomes 20 image pixels.
            toBitmap.mapVectors(delta);
            model.moveBy(Math.round(delta[0]), Math.round(delta[1]));
            invalidate();
        }
        // Recorded on every event, including the touch-down, so the first move is measured from
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
