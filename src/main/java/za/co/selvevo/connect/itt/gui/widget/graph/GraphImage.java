/*
 * Draws a list of DataPoints as a line graph: a LineGraph renderer paints them into a bitmap, and
 * the last touched x gets a highlight drawn on top. The renderer is created only in onLayout, with
 * the view's size and the latest points and templates. updateData before the first layout just
 * stores its arguments; after it, updateData re-renders at once. Every render passes through
 * onBitmapReady, which stores the bitmap, asks for a redraw and calls draw() on the Drawable2
 * given to the constructor.
 */
package za.co.selvevo.connect.itt.gui.widget.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * Renders the graph into a bitmap and highlights the touched position.
 */
public class GraphImage extends View {

    private static final String TAG = GraphImage.class.getSimpleName();
    private Drawable2 refreshable;

    private Bitmap bitmap;
    private boolean loading;
    private int variance;
    /**
     * -1f means no highlight. ACTION_DOWN and ACTION_MOVE set it to the event x, and updateData
     * resets it.
     */
    private float touchX = -1f;

    /**
     * Null until the first onLayout; until then updateData only stores data.
     */
    private LineGraph renderer;

    private Context context;
    private List<DataPoint> points;
    private TemplateElement templateA;
    private TemplateElement templateB;

    public GraphImage(Context context) {
        super(context);
    }

    /**
     * @param refreshable
     *            callback notified once the graph has been rendered.
     */
    public GraphImage(final Context context, final List<DataPoint> points, int variance,
                      final TemplateElement templateA,
                      final TemplateElement templateB,
                      final Drawable2 refreshable) {
        super(context);
        this.variance = variance;

        this.context = context;
        this.templateA = templateA;
        this.templateB = templateB;
        this.points = points;
        this.refreshable = refreshable;

    }

    private int viewWidth, viewHeight;

    /**
     * refreshable must be non-null before any render, since it is called on every finished bitmap.
     */
    private void onBitmapReady(final Bitmap bitmap) {
        this.bitmap = bitmap;
        loading = false;
        invalidate();
        refreshable.draw();
    }

    /**
     * Before the first layout there is no renderer, so only the points and templates are kept.
     * onLayout uses the latest ones stored here.
     */
    public final void updateData(final List<DataPoint> points,
                                 final TemplateElement templateA,
                                 final TemplateElement templateB) {
        this.points = points;
        this.templateA = templateA;
        this.templateB = templateB;
        if (renderer != null) {
            // Clears the touch position and the renderer's selection so an old highlight is not
            // carried onto new data.
            this.touchX = -1f;
            renderer.selectedX = -1f;
            renderer.data = points;
            renderer.xTemplate = templateA;
            renderer.yTemplate = templateB;
            loading = true;

            // Renders on the calling thread with the current variance, so setGraphVariance must
            // come before updateData for a new range to apply.
            onBitmapReady(renderer.render(this.variance));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first render there is no bitmap, so a white background is drawn instead.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // The highlight is drawn over the bitmap on each frame rather than rendered into it, so a
        // touch only needs invalidate().
        if (renderer != null && touchX != -1f) {
            renderer.drawHighlight(canvas, touchX);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewHeight = this.getHeight();
        this.viewWidth = this.getWidth();

        // A new renderer is built and rendered on every layout pass, even when changed is false,
        // replacing the previous one and its selection.
        this.renderer = new LineGraph(context, this.points, this.templateA, this.templateB, viewWidth,
                viewHeight);
        this.renderer.initialized = true;
        loading = true;
        onBitmapReady(this.renderer.render(variance));

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Masking strips the pointer-index bits, so multi-touch pointer-up events still match
        // their case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                touchX = x;
                invalidate();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                touchX =  ev.getX();
                invalidate();
                break;
            }

            // Lifting or cancelling leaves touchX as it is, so the highlight stays after the
            // finger is lifted.
            case MotionEvent.ACTION_UP: {
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                break;
            }
        }
        // Always consumes the event so that later move events of the gesture are delivered here.
        return true;
    }

    public void setGraphVariance(int variance) {
        // Only stored here; it takes effect at the next render from updateData or onLayout.
        this.variance = variance;
    }

}
