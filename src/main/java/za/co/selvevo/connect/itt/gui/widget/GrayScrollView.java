/*
 * All three constructors call init, which sets a gray edge glow.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Base of the form and lotto scroll views: a ScrollView whose over-scroll glow is gray.
 */
public class GrayScrollView extends ScrollView {

    public GrayScrollView(Context context) {
        super(context);
        init();
    }

    public GrayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // setEdgeEffectColor exists only from Android Q (API 29); older versions keep the default
        // glow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setEdgeEffectColor(Color.GRAY);
        }
    }
}
