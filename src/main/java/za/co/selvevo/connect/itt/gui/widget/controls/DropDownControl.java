/*
 * Shows a list of entities from a data reference as a spinner for template elements of type
 * DROP_DOWN. createView builds an ElementListAdapter from the row type, a row model of the left,
 * right and iconid attributes, and the sort field, then loads the items and selects the element's
 * initial value. DropDownItemSelectedListener records each pick as tags and in selectedValue.
 * onOptionsChanged reloads the list when matching data arrives and restores the user's pick before
 * the initial value. The suppressSelection flag, shared with the listener, stops the programmatic
 * initial selection from firing a dynamic request, and parentValid and dependencyValid come from
 * the show-field rules.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import fnb.adapter.ElementListAdapter;
import fnb.listitem.ItemBuilder;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class DropDownControl extends TemplateControl {

    private static final String TAG = DropDownControl.class.getSimpleName();

    private final String rowType;
    private final String displayField;

    final String parentName;
    final String dynamicRequestType;

    private final String hint;
    private final String label;

    private final DataReference dataReference;
    /**
     * Set at the end of createView; applyValue and onOptionsChanged return early while it is null.
     */
    private ElementListAdapter adapter;

    private final String sortField;
    /**
     * Key to select at start. setValue fills it only while it is blank, so the first non-blank
     * value stays.
     */
    private String value;
    /**
     * Key of the user's current pick, written by the listener; after a reload it takes precedence
     * over value.
     */
    String selectedValue;

    private final TemplateElement rowModelMap;
    /**
     * Set just before a programmatic setSelection so the listener skips one dynamic request and
     * clears the flag.
     */
    boolean suppressSelection = false;
    public boolean parentValid = true;
    public boolean dependencyValid = true;

    private DropDownControl(TemplateElement element) {
        super(element, false, false);
        rowType = element.getAttribute("rowtype");
        displayField = element.getAttribute("displayfield");
        parentName = element.getAttribute("parent");
        dynamicRequestType = element.getAttribute("dynamicrequesttype");
        hint = ViewUtils.nullToEmpty(element.getAttribute("hint"));
        label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        // Its type and parent are what onOptionsChanged matches incoming keys and values against.
        dataReference = new DataReference(element.tag, true);
        value = element.getAttribute("value");

        // String.format writes a missing attribute as the text null in the generated element.
        rowModelMap = TemplateElement.parse(String.format("<rowmodelmap " + "left='%s' " + "right='%s' " + "iconid='%s' />",
                element.getAttribute("left"),
                element.getAttribute("right"),
                element.getAttribute("iconid")));

        sortField = element.getAttribute("sortfield");
    }

    public static DropDownControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");

            if (type.equals("DROP_DOWN")) {
                return new DropDownControl(element);
            }
        }
        return null;
    }

    /**
     * Does nothing for a blank value or a key the adapter lacks (index -1). For example, value "7"
     * at index 3 sets suppressSelection and selects row 3. With a callback, an enabled control and
     * a request type, the listener then clears the flag instead of sending a request.
     */
    private void selectInitialValue(NoDefaultSpinner spinner) {
        if (!ViewUtils.isBlankOrNull(value)) {
            int index = adapter.indexOfKey(value);
            if (index != -1) {
                suppressSelection = true;
                spinner.setSelection(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final View createView(Activity context, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_dropdown, parent, false);
        NoDefaultSpinner spinner = view.findViewById(R.id.dropdown);

        // The key is tagged on both the root and the spinner, so either can be read back before
        // any item is picked.
        view.setTag(R.string.KEY, key);
        spinner.setTag(R.string.KEY, key);

        ElementListAdapter adapter = new ElementListAdapter(context, ItemBuilder.create(rowType, rowModelMap), dataReference, sortField);

        adapter.hint = hint;
        adapter.labelText = label;
        // The parent's label width is applied only when ready is set and the label is not blank.
        if (ready) {
            Integer labelWidth = (Integer) parent.getTag(R.string.LABEL_WIDTH);
            if (labelWidth != null) {
                if (!ViewUtils.isBlankOrNull(label)) {
                    spinner.setLabelWidth(labelWidth);
                    adapter.labelWidth = labelWidth;
                }
            }
        }

        // The listener is attached before the adapter and the initial selection are set.
        spinner.setOnItemSelectedListener(new DropDownItemSelectedListener(this, spinner));

        adapter.loadItems();
        spinner.setAdapter(adapter, hint, label);

        // Stored only after loading, so applyValue and onOptionsChanged see a filled adapter.
        this.adapter = adapter;

        selectInitialValue(spinner);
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
    public final void applyValue(View view, String value) {
        NoDefaultSpinner spinner = view.findViewById(R.id.dropdown);
        // Returns without change for a null value, a view without the dropdown, or before
        // createView has set the adapter; otherwise the adapter is given the new key.
        if (value == null) {
            return;
        }
        if (spinner == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        adapter.onKeyChanged(value);
    }

    @Override
    public final void onLinked(View view, TemplateControl dependency) {
    }

    /**
     * Reloads only when a key/value pair is the data group and parent its rows are requested
     * under; the first match ends the loop. A missing value counts as "".
     */
    @Override
    public final void onOptionsChanged(View view, String[] key, String[] value) {
        NoDefaultSpinner spinner = view.findViewById(R.id.dropdown);

        if (key == null || spinner == null || value == null) {
            return;
        }

        for (int index = 0; index < key.length; index++) {
            String k = key[index];

            String v = "";

            if (value.length > index) {
                v = value[index];
            }
            // Null keys or values are skipped; they do not end the loop.
            if (v == null) {
                continue;
            }

            if (k == null) {
                continue;
            }

            // For example, keys ["accounts"] with values ["p1"] reload only if dataReference.type
            // is "accounts" and its parent is "p1".
            if (k.equals(dataReference.type) && v.equals(dataReference.parent)) {
                if (adapter == null) {
                    return;
                }

                adapter.loadItems();
                spinner.setAdapter(adapter, hint, label);

                // A user's pick survives the reload while its key is still present. If the key is
                // gone, the method returns without falling back to the initial value.
                if (ViewUtils.isNotBlank(selectedValue)) {
                    int position = adapter.indexOfKey(selectedValue);
                    if (position != -1) {
                        // suppressSelection is not set here, so if this selection reaches the
                        // listener it follows the normal dynamic-request path.
                        spinner.setSelection(position);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }

                // With no user pick, the element's value is selected, with the request suppressed.
                selectInitialValue(spinner);
                return;
            }
        }
    }

    @Override
    public final void bindEntity(DataEntity entity, View view) {
        // parentValid stays true only when no complete left show rule is broken by this entity's
        // field.
        parentValid = true;
        if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue) && !leftShowValue.equals(entity.getField(leftShowField))) {
            parentValid = false;
        }
    }

    @Override
    public final void bindEntities(DataEntity parentEntity, DataEntity dependencyEntity, View view) {
        // Both flags are reset first, and a null entity keeps its flag true.
        parentValid = true;
        dependencyValid = true;
        if (parentEntity != null && !ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue) && !leftShowValue.equals(parentEntity.getField(leftShowField))) {
            parentValid = false;
        }
        if (dependencyEntity != null && !ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue) && !rightShowValue.equals(dependencyEntity.getField(rightShowField))) {
            dependencyValid = false;
        }
    }

    @Override
    public final void setValue(View view, String value) {
        NoDefaultSpinner spinner = view.findViewById(R.id.dropdown);
        if (spinner != null) {
            // Goes through the spinner's current adapter rather than the field, and only an
            // ElementListAdapter is told the key.
            SpinnerAdapter adapter = spinner.getAdapter();
            if (adapter instanceof ElementListAdapter) {
                ((ElementListAdapter) adapter).onKeyChanged(value);
            }
        }
        if (ViewUtils.isBlank(this.value)) {
            this.value = value;
        }
    }

    @Override
    public final void unbindEntity(DataEntity entity, View view) {
        // Only the dependency rule is checked; parentValid keeps its last value.
        dependencyValid = true;
        if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue) && !rightShowValue.equals(entity.getField(rightShowField))) {
            dependencyValid = false;
        }
    }

    @Override
    public final void clearEntity(DataEntity entity, View view) {
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final boolean isReadOnly() {
        // True only while both show rules hold.
        return parentValid && dependencyValid;
    }
}
