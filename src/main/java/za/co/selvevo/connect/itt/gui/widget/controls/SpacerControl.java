/*
 * Builds a blank view of fixed height for SPACE elements. The height is read once when the control
 * is built and turned into pixels in createView; the control holds no value.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Empty row for SPACE elements; "height" is in dp (default 10).
 */
public class SpacerControl extends TemplateControl {

    private final int height;

    private SpacerControl(TemplateElement element) {
        super(element, false, false);
        String h = element.getAttribute("height");
        // A non-numeric height throws NumberFormatException while the control is built.
        this.height = ViewUtils.isBlankOrNull(h) ? 10 : Integer.parseInt(h.replace("px", "").trim());
    }

    public static SpacerControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SPACE")) {
            return new SpacerControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = new View(activity);
        // Scaled by screen density and truncated: 10 at density 1.5 gives 15 px, and at 2.625
        // gives 26.
        int px = (int) (height * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
        // The same pixel size is used for both the layout height and the minimum height.
        view.setMinimumHeight(px);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final void bindView(View view) {
    }
}
