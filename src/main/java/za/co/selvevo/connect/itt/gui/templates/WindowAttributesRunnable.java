package za.co.selvevo.connect.itt.gui.templates;

import android.view.WindowManager;

/**
 * Applies changed window attributes (dimming) to the call screen.
 */
final class WindowAttributesRunnable implements Runnable {
    final TemplateCallViewActivity activity;
    final WindowManager.LayoutParams params;

    WindowAttributesRunnable(TemplateCallViewActivity activity, WindowManager.LayoutParams params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        activity.getWindow().setAttributes(params);
        // setAttributes replaces the flags, so the dim flag goes on afterwards.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
