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
 * Selectable row for SELECT elements: label and value; a tap submits "uiid" with "parent"
 * through ZoneActivity.onClick.
 */
public class SelectControl extends TemplateControl {

    private final String label;
    private final String value;
    private final String uiid;
    private final String parentId;

    private SelectControl(TemplateElement element) {
        super(element, false, false);
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        this.value = element.getAttribute("value");
        this.uiid = element.getAttribute("uiid");
        this.parentId = element.getAttribute("parent");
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
        ((TextView) view.findViewById(R.id.value)).setText(ViewUtils.nullToEmpty(value));
        View control = view.findViewById(R.id.control);
        control.setTag(R.string.TYPE, "SUBMIT");
        control.setTag(R.string.UIID, uiid);
        control.setTag(R.string.PARENT, parentId);
        // activity must be a ZoneActivity, or the cast throws.
        control.setOnClickListener((ZoneActivity) activity);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
        ((TextView) view.findViewById(R.id.value)).setText(ViewUtils.nullToEmpty(value));
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
    }
}
