package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * RadioGroup Input Control data binding is different with radio button
 */
public class RadioGroupControl extends TemplateControl {

    private static final String TAG = RadioGroupControl.class.getSimpleName();
    private final String label;
    private final String value;
    /**
     * Reference to the parent key; this will be used if the request type associated with this control has to be sent to the server
     */
    final String parentKey;

    public boolean active = true;

    /** Whether the widget can be modified or not */
    public boolean selectable = true;

    /** Type of request to be sent to the server every time the value changes */
    final String dynamicRequestType;
    private final TemplateElement element;
    private RadioGroupControl(String label, String value, TemplateElement element) {
        super(element, true, false);
        // Label and value become "" instead of null, so the isNotBlank and equals calls in
        // createView need no null checks. parentKey and dynamicRequestType may still be null.
        this.label = ViewUtils.nullToEmpty(label);
        this.value = ViewUtils.nullToEmpty(value);
        this.parentKey = element.getAttribute("parent");
        this.dynamicRequestType = element.getAttribute("dynamicrequesttype");
        this.element = element;
    }

    /**
     * Creates an instance of the control using the given node in the template
     * @param element The <code>TemplateElement</code>
     * @return The instance of this control. This can be <code>null</code> if it was not possible to create the control.
     */
    public static RadioGroupControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            String label = element.getAttribute("label");
            String value = element.getAttribute("value");
            // Only RADIO_GROUP elements produce a control; any other type returns null.
            if (type.equals("RADIO_GROUP")) {
                return new RadioGroupControl(label, value, element);
            }
        }
        return null;
    }

    /**
     * Creates the {@link View} for this control
     * @param activity The parent activity
     * @return The view object for the specified context and for this element
     */
    @Override
    public final View createView(Activity activity, ViewGroup viewGroup, LayoutInflater inflater) {
    	
        View inflate = inflater.inflate(R.layout.control_radiogroup, viewGroup, false);
        
        if (ViewUtils.isNotBlank(label)) {
            TextView namelbl = (TextView) inflate.findViewById(R.id.header);
            // An English locale keeps the upper-casing independent of the device language.
            namelbl.setText(label.toUpperCase(Locale.ENGLISH));
            namelbl.setVisibility(View.VISIBLE);
        }

        RadioGroup break_line_rg = (RadioGroup) inflate.findViewById(R.id.radiogroup);
        
        // Registered before any button is added. Adding an already checked button makes RadioGroup
        // report it, so the initial key reaches the VALUE tag and the callback.
        break_line_rg.setOnCheckedChangeListener(new RadioGroupCheckListener(this, inflate)); 

        // Button ids are 1, 2, 3 in child order. The listener matches the checked id against them,
        // so id 0 and -1 never name a button.
        int count = 1;
        for (TemplateElement button : element.getChildren()) {
            
        	String key = button.getAttribute("key");
            
        	RadioButton rb = (RadioButton) inflater.inflate(R.layout.control_radiogroup_button, viewGroup, false);
        	
            rb.setId(count + 0);
            
            String rblabel = button.getAttribute("value");
            
            if (ViewUtils.isNotBlank(rblabel)) {
                // The button text may carry HTML markup.
                rb.setText(Html.fromHtml(rblabel));
            }

            rb.setTag(R.string.KEY, key);
            // The button whose key equals the template value starts checked. If several match, the
            // group keeps only the last one added checked.
            if (this.value.equals(key)) {
                rb.setChecked(true);
            }
            break_line_rg.addView(rb);
            count++;
        }
        return inflate;
    }

    /**
     * Removes the padding and margins of the view
     * @param view The view to bind to.
     */
    @Override
    public final void bindView(View view) {
    	view.setPadding(0, 0, 0, 0);
    	
    	MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
    	
    	mlp.setMargins(0,0,0,0);
    	
    	view.setLayoutParams(mlp);
    	
    }

    /**
     * Sets the value on this control
     * @param view the actual view
     * @param v The value to set
     */
    @Override
    public final void setValue(View view, String v) {
    }

    /**
     * Checks if this control is required
     * @return <code>true</code> ifthis control is required; <code>false</code> otherwise.
     */
    @Override
    public final boolean isRequired() {
        return false;
    }

    /**
     * Clears the value from this control based on its settings in the template.
     * @param entity The <code>DataEntity</code> corresponding to this entity
     * @param view The <code>View</code> object that displays the contents of this control
     */
    @Override
    public final void clearEntity(DataEntity entity, View view) {
        ViewGroup llChild = ((RadioGroup) view.findViewById(R.id.radiogroup));
        int len_byGroup = llChild.getChildCount();

        DataEntity viewEntity = entity;
        // A read-only view of the children, so the loop cannot change the list.
        List<DataEntity> subEntities = Collections.unmodifiableList(viewEntity.children);

        for (DataEntity sub : subEntities) {

            // Every button is compared with every child entity. For example, 3 children and 4
            // buttons give 12 comparisons.
            for (int j = 0; j < len_byGroup; j++) {

                View vChild = llChild.getChildAt(j);

                RadioButton rb = (RadioButton) vChild;

                String key = sub.getField("key");
                String key_tag = (String) rb.getTag(R.string.KEY);

                if (key_tag.equals(key)) {
                    rb.setChecked("true".equals(sub.getField("value")));
                }
            }
        }
    }

    /**
     * This method is to be used only for the form related controls and should not be executed if the  control is being used in a list.
     * @return boolean to determine if the control is active or not
     */
    @Override
    public final boolean isReadOnly() {
        // True only while the control is both active and selectable.
        return active && selectable;
    }
}
