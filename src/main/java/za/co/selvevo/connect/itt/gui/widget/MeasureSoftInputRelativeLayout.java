package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its SoftInputListener when the soft keyboard shows or hides, judged
 * by its measured height: shrinking against its tallest height means the keyboard is up.
 */
public class MeasureSoftInputRelativeLayout extends RelativeLayout {
    private SoftInputListener listener;
    private int tallest;
    private boolean shown;

    public MeasureSoftInputRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputListener(SoftInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        tallest = Math.max(tallest, height);
        // More than a quarter of the height gone counts as the keyboard.
        boolean nowShown = height < tallest * 3 / 4;
        if (listener != null && nowShown != shown) {
            if (nowShown) {
                listener.onShown();
            } else {
                listener.onHidden();
            }
        }
        shown = nowShown;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
