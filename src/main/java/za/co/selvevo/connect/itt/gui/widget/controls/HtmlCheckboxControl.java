/*
 * Builds a checkbox row whose label is HTML shown in a web view, from a template element of type
 * HTML_CHECKBOX. createView inflates the row and wires a CheckboxChangeListener, which reads this
 * control's callback, keys, enabled flag, parent and dynamic request type. The bind, unbind and
 * clear methods set the checked state from data entity fields. Two flags record whether the
 * entities' show fields match the expected values, and isReadOnly combines them. Only the exact
 * string "true" ever checks the box.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import fnb.model.Item;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.webview.ConsolidatedWebView;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * HTML Checkbox item.
 */
public class HtmlCheckboxControl extends TemplateControl {

    private static final String TAG = HtmlCheckboxControl.class.getSimpleName();

    private final String label;
    private final boolean checked;

    /**
     * Package-private so CheckboxChangeListener can pass them to onControlChanged; parent names
     * the form control to refresh, and dynamicRequestType must be non-blank for that call to
     * happen.
     */
    final String parent;
    final String dynamicRequestType;

    // valueValid - does LeftShowValue of this item =  the edit-control's bound
    // value?
    public boolean valueValid = true;
    // dependentValid - does RightShowValue of this item =  the dependent
    // edit-control's bound value?
    public boolean dependentValid = true;

    private HtmlCheckboxControl(String label, String value, TemplateElement element) {
        super(element, true, false);
        checkboxItem = true;
        this.label = ViewUtils.nullToEmpty(label);
        // Only the exact lowercase string "true" checks the box; "TRUE", "1" or a null value leave
        // it unchecked.
        this.checked = "true".equals(value);
        this.parent = element.getAttribute("parent");
        this.dynamicRequestType = element.getAttribute("dynamicrequesttype");
    }

    /**
     * Returns null for a null element or for any type other than HTML_CHECKBOX, so callers must
     * test the result.
     */
    public static HtmlCheckboxControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            String label = element.getAttribute("label");
            String value = element.getAttribute("value");
            if (type.equals("HTML_CHECKBOX")) {
                return new HtmlCheckboxControl(label, value, element);
            }
        }
        return null;
    }

    /**
     * Loads the label text as HTML into the web view with id label, with horizontal scrolling
     * turned off.
     */
    private static void setLabelHtml(View view, String value) {
        ConsolidatedWebView webview = (ConsolidatedWebView) view.findViewById(R.id.label);
        webview.setHorizontalScrollBarEnabled(false);
        webview.loadContent(value);
    }

    @Override
    public final View createView(Activity owner, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_html_checkbox, parent, false);
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        setLabelHtml(view, this.label);
        // The initial state is set before the listener is attached, so it is not reported to the
        // callback as a user change.
        checkboxView.setChecked(this.checked);
        checkboxView.setOnCheckedChangeListener(new CheckboxChangeListener(this, view));
        return view;
    }

    @Override
    public final void bindView(View view) {
        // Clears padding and margins so the row sits flush; the layout params must be
        // MarginLayoutParams or the cast fails.
        view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    public final void onLinked(View view, TemplateControl control) {
        // Only a link to another HTML checkbox gives this row the list-item selector background;
        // other controls leave it unchanged.
        if (control != null && control instanceof HtmlCheckboxControl) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.control);
            layout.setBackgroundResource(R.drawable.listitem_selector);
        }
    }

    @Override
    public final void attachCallback(Item item, View view) {
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        boolean valueBoolean = "true".equals(item.second);
        // The VALUE tag is written here as well as by the listener, because setChecked fires the
        // listener only when the state actually changes.
        view.setTag(R.string.VALUE, String.valueOf(valueBoolean));
        checkboxView.setChecked(valueBoolean);
    }

    @Override
    public final void bindEntity(DataEntity entity, View view) {
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        // Any field value other than "true" or "false", including null, leaves the current checked
        // state untouched.
        if (ViewUtils.isBlankOrNull(this.leftDefaultField) == false) {
            if ("true".equals(entity.getField(this.leftDefaultField))) {
                checkboxView.setChecked(true);
            } else if ("false".equals(entity.getField(this.leftDefaultField))) {
                checkboxView.setChecked(false);
            }
        }
        // valueValid is reset on each bind, then cleared when the entity's show field differs from
        // leftShowValue. For example, leftShowValue "Y" with a field value "N" makes it false,
        // while a blank show field or value leaves it true.
        this.valueValid = true;
        if (ViewUtils.isBlankOrNull(this.leftShowField) == false && ViewUtils.isBlankOrNull(this.leftShowValue) == false) {
            if (this.leftShowValue.equals(entity.getField(this.leftShowField)) == false) {
                this.valueValid = false;
            }
        }
    }

    @Override
    public final void bindEntities(DataEntity entity1, DataEntity entity2, View view) {
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        // Both flags start true on every call and can only be cleared below.
        this.valueValid =
                (this.dependentValid = true);
        if (entity1 != null && ViewUtils.isBlankOrNull(this.leftDefaultField) == false) {
            if ("true".equals(entity1.getField(this.leftDefaultField))) {
                checkboxView.setChecked(true);
            } else if ("false".equals(entity1.getField(this.leftDefaultField))) {
                checkboxView.setChecked(false);
            }
        }
        if (entity1 != null && ViewUtils.isBlankOrNull(this.leftShowField) == false
                && ViewUtils.isBlankOrNull(this.leftShowValue) == false) {
            if (this.leftShowValue.equals(entity1.getField(this.leftShowField)) == false) {
                this.valueValid = false;
            }
        }
        // The right-hand entity's default is applied after the left's, so when both fields hold
        // "true" or "false", entity2 decides the state.
        if (entity2 != null && ViewUtils.isBlankOrNull(this.rightDefaultField) == false) {
            if ("true".equals(entity2.getField(this.rightDefaultField))) {
                checkboxView.setChecked(true);
            } else if ("false".equals(entity2.getField(this.rightDefaultField))) {
                checkboxView.setChecked(false);
            }
        }
        if (entity2 != null && ViewUtils.isBlankOrNull(this.rightShowField) == false
                && ViewUtils.isBlankOrNull(this.rightShowValue) == false) {
            if (this.rightShowValue.equals(entity2.getField(this.rightShowField)) == false) {
                this.dependentValid = false;
            }

        }
        // defaultValue is applied last, so a "true" or "false" default overrides whatever the
        // entity fields set above.
        if (ViewUtils.isBlankOrNull(this.defaultValue) == false) {
            if ("true".equals(this.defaultValue)) {
                checkboxView.setChecked(true);
            } else if ("false".equals(this.defaultValue)) {
                checkboxView.setChecked(false);
            }
        }
    }

    @Override
    public final void setValue(View view, String value) {
        boolean valueBoolean = "true".equals(value);
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        checkboxView.setChecked(valueBoolean);
        // The KEY and VALUE tags are rewritten so the row carries this control's key and the
        // normalised "true"/"false" string.
        view.setTag(R.string.KEY, this.key);
        view.setTag(R.string.VALUE, (valueBoolean ? "true" : "false"));
        // The original label is kept; only the checked state follows the value.
        setLabelHtml(view, this.label);
    }

    @Override
    public final void unbindEntity(DataEntity entity, View view) {
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        // Mirrors bindEntity for the right-hand side: it uses rightDefaultField and rightShowField
        // and resets only dependentValid.
        if (ViewUtils.isBlankOrNull(this.rightDefaultField) == false) {
            if ("true".equals(entity.getField(this.rightDefaultField))) {
                checkboxView.setChecked(true);
            } else if ("false".equals(entity.getField(this.rightDefaultField))) {
                checkboxView.setChecked(false);
            }
        }
        this.dependentValid = true;
        if (ViewUtils.isBlankOrNull(this.rightShowField) == false
                && ViewUtils.isBlankOrNull(this.rightShowValue) == false) {
            if (this.rightShowValue.equals(entity.getField(this.rightShowField)) == false) {
                this.dependentValid = false;
            }
        }
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final void clearEntity(DataEntity entity, View view) {
        // Restores the state from the entity's "value" field, where anything but "true" unchecks
        // the box, whereas the bind methods skip unknown values.
        String value = entity.getField("value");
        CheckBox checkboxView = (CheckBox) view.findViewById(R.id.checkbox);
        checkboxView.setChecked("true".equals(value));
    }

    @Override
    public final boolean isReadOnly() {
        // True only when both entity checks passed during the latest bind or unbind.
        return this.valueValid && this.dependentValid;
    }

}
