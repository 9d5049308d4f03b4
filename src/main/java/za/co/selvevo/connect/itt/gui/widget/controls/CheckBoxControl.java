/*
 * Binds a template element of type CHECKBOX to an Android CheckBox and keeps the checked state in
 * the root view's VALUE tag as "true" or "false". createView inflates the box and attaches
 * CheckedChangeListener, which reports user changes through the control's callback;
 * attachCallback, setValue and clearEntity set the state from outside. The bind and unbind methods
 * apply defaults from a parent entity (left fields), a dependency entity (right fields) and the
 * element's own defaultValue. They also set parentValid and dependencyValid from the show-field
 * rules, and isReadOnly combines the two flags.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import fnb.model.Item;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class CheckBoxControl extends TemplateControl {

    private static final String TAG = CheckBoxControl.class.getSimpleName();

    /**
     * Parent name sent with dynamic requests by CheckedChangeListener; taken from the parent
     * attribute and may be null.
     */
    final String parentName;
    /**
     * Cleared when the parent entity's show field does not hold leftShowValue; each bind resets it
     * to true first, so a past mismatch does not stick.
     */
    public boolean parentValid = true;
    /**
     * Cleared when the dependency entity's show field does not hold rightShowValue; reset to true
     * at the start of each dependency bind.
     */
    public boolean dependencyValid = true;
    private final boolean checked;
    private final String labelText;
    /**
     * When this is non-blank and the control is enabled, every check change also fires a dynamic
     * request of this type.
     */
    final String dynamicRequestType;

    private CheckBoxControl(String labelText, String value, TemplateElement element) {
        super(element, true, false);
        this.labelText = ViewUtils.nullToEmpty(labelText);
        // Only the exact string "true" starts the box checked; null or any other value starts it
        // unchecked.
        checked = "true".equals(value);
        checkboxItem = true;
        parentName = element.getAttribute("parent");
        dynamicRequestType = element.getAttribute("dynamicrequesttype");
    }

    /**
     * Returns null for a null element or any type other than CHECKBOX.
     */
    public static CheckBoxControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            String labelText = element.getAttribute("label");
            String value = element.getAttribute("value");

            if (type.equals("CHECKBOX")) {
                return new CheckBoxControl(labelText, value, element);
            }
        }
        return null;
    }

    @Override
    public final View createView(Activity context, ViewGroup parent, LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.control_checkbox, parent, false);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setText(labelText);
        checkBox.setChecked(checked);
        // The listener holds both this control and the inflated root, so a user click writes VALUE
        // onto the root view, not onto the CheckBox.
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, view));
        return view;
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(marginLayoutParams);
    }

    @Override
    public final void onLinked(View view, TemplateControl dependency) {
        // Nothing to do
    }

    @Override
    public final void attachCallback(Item item, View view) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // item.second is read as a boolean string: "true" checks the box, anything else, including
        // null, unchecks it. VALUE is tagged before setChecked, which runs the attached listener
        // if the state actually changes.
        boolean value = "true".equals(item.second);
        view.setTag(R.string.VALUE, String.valueOf(value));
        checkBox.setChecked(value);
    }

    @Override
    public final void bindEntity(DataEntity entity, View view) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // A default field holding neither "true" nor "false" leaves the box unchanged; only those
        // exact strings change it.
        if (!ViewUtils.isBlankOrNull(leftDefaultField)) {
            if ("true".equals(entity.getField(leftDefaultField))) {
                checkBox.setChecked(true);
            } else if ("false".equals(entity.getField(leftDefaultField))) {
                checkBox.setChecked(false);
            }
        }
        parentValid = true;
        // With both leftShowField and leftShowValue set, parentValid stays true only when the
        // entity's field equals leftShowValue. For example, leftShowValue "Y" and a field of "N"
        // gives false.
        if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue) && !leftShowValue.equals(entity.getField(leftShowField))) {
            parentValid = false;
        }
    }

    @Override
    public final void bindEntities(DataEntity parentEntity, DataEntity dependencyEntity, View view) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // Both flags are reset first, and a null entity skips its checks and keeps its flag true.
        parentValid = true;
        dependencyValid = true;
        if (parentEntity != null && !ViewUtils.isBlankOrNull(leftDefaultField)) {
            if ("true".equals(parentEntity.getField(leftDefaultField))) {
                checkBox.setChecked(true);
            } else if ("false".equals(parentEntity.getField(leftDefaultField))) {
                checkBox.setChecked(false);
            }
        }
        if (parentEntity != null && !ViewUtils.isBlankOrNull(leftShowField) &&
                !ViewUtils.isBlankOrNull(leftShowValue) && !leftShowValue.equals(parentEntity.getField(leftShowField))) {
            parentValid = false;
        }
        // Order matters: the parent default, then the dependency default, then defaultValue, so a
        // later exact "true" or "false" overrides an earlier one. For example, parent field "true"
        // and dependency field "false" leave the box unchecked.
        if (dependencyEntity != null && !ViewUtils.isBlankOrNull(rightDefaultField)) {
            if ("true".equals(dependencyEntity.getField(rightDefaultField))) {
                checkBox.setChecked(true);
            } else if ("false".equals(dependencyEntity.getField(rightDefaultField))) {
                checkBox.setChecked(false);
            }
        }
        if (dependencyEntity != null && !ViewUtils.isBlankOrNull(rightShowField) &&
                !ViewUtils.isBlankOrNull(rightShowValue) && !rightShowValue.equals(dependencyEntity.getField(rightShowField))) {
            dependencyValid = false;
        }
        // defaultValue is applied last, so it wins over both entity defaults when it is exactly
        // "true" or "false".
        if (!ViewUtils.isBlankOrNull(defaultValue)) {
            if ("true".equals(defaultValue)) {
                checkBox.setChecked(true);
            } else if ("false".equals(defaultValue)) {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public final void setValue(View view, String value) {
        // Unlike attachCallback, this also sets the KEY tag and writes VALUE after setChecked, so
        // the tag ends as "true" or "false" even if the listener ran in between.
        boolean isChecked = "true".equals(value);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked(isChecked);
        view.setTag(R.string.KEY, key);
        view.setTag(R.string.VALUE, isChecked ? "true" : "false");
    }

    @Override
    public final void unbindEntity(DataEntity entity, View view) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        // Handles only the dependency half for a single entity: the right default field sets the
        // state and the right show rule decides dependencyValid, while parentValid keeps its
        // value.
        if (!ViewUtils.isBlankOrNull(rightDefaultField)) {
            if ("true".equals(entity.getField(rightDefaultField))) {
                checkBox.setChecked(true);
            } else if ("false".equals(entity.getField(rightDefaultField))) {
                checkBox.setChecked(false);
            }
        }
        dependencyValid = true;
        if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue) && !rightShowValue.equals(entity.getField(rightShowField))) {
            dependencyValid = false;
        }
    }

    @Override
    public final void clearEntity(DataEntity entity, View view) {
        // Resets the box from the entity's "value" field: "true" checks it, anything else unchecks
        // it.
        final String s = entity.getField("value");
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked("true".equals(s));
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        // True only while both the parent and the dependency show rules hold; a mismatch on either
        // side makes it false.
        boolean b = parentValid && dependencyValid;
        return b;
    }
}
