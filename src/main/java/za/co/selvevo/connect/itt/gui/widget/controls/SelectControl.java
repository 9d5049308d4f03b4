package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Single-choice row for SELECT elements. Its root is the R.id.control row the services screen
 * handles on a tap: every checkbox item is reset to "false", the tapped row becomes "true" and
 * the template's selectsubmit is submitted.
 */
public class SelectControl extends TemplateControl {

    private final String label;

    private SelectControl(TemplateElement element) {
        super(element, false, true);
        checkboxItem = true;
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
    }

    public static SelectControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SELECT")) {
            return new SelectControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_select, parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(label);
        // activity must be a ZoneActivity, or the cast throws.
        view.setOnClickListener((ZoneActivity) activity);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
    }
}
