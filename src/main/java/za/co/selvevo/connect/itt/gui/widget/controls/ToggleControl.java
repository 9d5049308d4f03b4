/*
 * Renders a TOGGLE template element as a switch whose label shows trueText when on and falseText
 * when off. createView checks the switch only when the value attribute is exactly "true" and hands
 * state changes to ToggleCheckedListener, which updates the VALUE tag, the label and the callback.
 * The bind and unbind methods keep two flags: parentMatch for the left-entity rule and
 * dynamicMatch for the right-entity rule. isReadOnly returns their conjunction. setValue,
 * applyValue and clearEntity leave the switch unchanged.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A TemplateControl making use of a toggle switch.
 *
 */
public final class ToggleControl extends TemplateControl {

    private static final String TAG = ToggleControl.class.getSimpleName();

    private final int layoutId;

    private final String iconId;

    private final String label;
    private final String value;
    /**
     * Package-visible so ToggleCheckedListener can switch the label; null attributes become empty
     * strings.
     */
    final String trueText;
    final String falseText;

    // root view of this control
    private View rootView;

    // for dynamic checks
    public boolean parentMatch = true;
    /**
     * Tracks the right-entity rule, as parentMatch tracks the left one; both start true.
     */
    public boolean dynamicMatch = true;

    /**
     * Stored as the empty string when absent, so ToggleCheckedListener's blank check on
     * dynamicRequestType skips dynamic requests.
     */
    final String parentId;
    final String dynamicRequestType;

    private ToggleControl(String label, final TemplateElement e, String iconId, String value, String trueText, String falseText, String parentId, String dynamicRequestType) {
        super(e, true, false);
        this.layoutId = R.layout.control_toggle;

        this.iconId = ViewUtils.nullToEmpty(iconId);
        this.label = ViewUtils.nullToEmpty(label);
        // Kept raw, unlike the other attribute fields, because only the exact string "true" turns
        // the switch on.
        this.value = value;
        this.trueText = ViewUtils.nullToEmpty(trueText);
        this.falseText = ViewUtils.nullToEmpty(falseText);
        this.parentId = ViewUtils.nullToEmpty(parentId);
        this.dynamicRequestType = ViewUtils.nullToEmpty(dynamicRequestType);
    }

    /**
     * Creates an instance of ToggleControl provided that the TemplateElement provides the required information.
     *
     * @param e the template element to extract required data from.
     * @return an instance of ToggleControl provided that the template element provides the required information;
     * otherwise null.
     */
    public static ToggleControl create(TemplateElement e) {

        if (e != null) {

            String type = e.getAttribute("type");
            String iconId = e.getAttribute("iconid");
            String label = e.getAttribute("label");
            String value = e.getAttribute("value");
            String trueText = e.getAttribute("truetext");
            String falseText = e.getAttribute("falsetext");

            String dynamicRequestType = e.getAttribute("dynamicrequesttype");
            String parentId = e.getAttribute("parent");

            // Returns null for a null element or for any type other than TOGGLE.
            if (type.equals("TOGGLE")) {

                return new ToggleControl(label, e, iconId, value, trueText, falseText, parentId, dynamicRequestType);
            }
        }

        return null;
    }

    /**
     * Creates and populates a view. The view will contain a label and a toggle switch.
     * {@inheritDoc}
     */
    @Override
    public final View createView(final Activity activity, final ViewGroup parent, final LayoutInflater inflater) {

        View view = inflater.inflate(layoutId, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.label);
        SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.toggle);

        // The label is set before the listener is attached, so the initial state sends no callback
        // and sets no VALUE tag. The match is case-sensitive, so a value of "TRUE" leaves the
        // switch off.
        switchButton.setChecked("true".equals(value));
        textView.setText(switchButton.isChecked() ? trueText : falseText);
        switchButton.setOnCheckedChangeListener(new ToggleCheckedListener(this, view, textView));

        // The KEY tag is set on this view only; the VALUE tag appears only after the first toggle.
        view.setTag(R.string.KEY, key);

        rootView = view;

        return view;
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);

        // The inner row container gets its padding cleared too, not only the root.
        LinearLayout control = (LinearLayout) view.findViewById(R.id.control);
        control.setPadding(0, 0, 0, 0);

        // The cast assumes the parent supplies margin layout params.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(marginParams);
    }

    /**
     * Does nothing for this control.
     * {@inheritDoc}
     */
    @Override
    public final void applyValue(View view, String value) {
    }

    @Override
    public final void onLinked(View view, TemplateControl child) {

        // Only a linked SelectControl gives the row the list-item selector background; any other
        // child leaves it unchanged. The instanceof test already excludes null.
        if (child != null && child instanceof SelectControl) {
            LinearLayout control = (LinearLayout) view.findViewById(R.id.control);
            control.setBackgroundResource(R.drawable.listitem_selector);
        }
    }

    @Override
    public final void bindEntity(DataEntity leftEntity, View view) {

        // Reset first, so a rule that no longer applies cannot leave an earlier false in place.
        // Example: show field "status", show value "active" and an entity whose status is "closed"
        // make parentMatch false, so isReadOnly returns false.
        parentMatch = true;
        if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {
            if (!leftShowValue.equals(leftEntity.getField(leftShowField))) {
                parentMatch = false;
            }
        }
    }

    @Override
    public final void bindEntities(final DataEntity leftEntity, final DataEntity rightEntity, final View view) {

        // Both flags are reset. Each side's rule is checked only when its entity is non-null and
        // both its field and value are set, so a null entity leaves that flag true.
        parentMatch = true;
        dynamicMatch = true;

        if (leftEntity != null && !ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {
            if (!leftShowValue.equals(leftEntity.getField(leftShowField))) {
                parentMatch = false;
            }
        }
        if (rightEntity != null && !ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {
            if (!rightShowValue.equals(rightEntity.getField(rightShowField))) {
                dynamicMatch = false;
            }
        }
    }

    /**
     * Does nothing for this control.
     * {@inheritDoc}
     */
    @Override
    public final void setValue(View view, String value) {
    }

    @Override
    public final void unbindEntity(DataEntity rightEntity, View view) {

        // Touches only dynamicMatch and leaves the left-side result from earlier binds in place.
        dynamicMatch = true;
        if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {
            if (!rightShowValue.equals(rightEntity.getField(rightShowField))) {
                dynamicMatch = false;
            }
        }
    }

    /**
     * Returns false, as the field requires only to know if it is set.
     * {@inheritDoc}
     */
    @Override
    public final boolean isRequired() {
        return false;
    }

    /**
     * Does nothing for this control.
     * {@inheritDoc}
     */
    @Override
    public final void clearEntity(DataEntity entity, View view) {
    }

    /**
     * Disabed if any parent is false
     */
    @Override
    public final boolean isReadOnly() {

        // Example: parentMatch true and dynamicMatch false return false.
        return parentMatch && dynamicMatch;
    }

}
