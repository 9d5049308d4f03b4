package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * Password Input Control
 *
 */
public class PasswordControl extends TextInputControl {

    private static final String TAG = PasswordControl.class.getSimpleName();

    private PasswordControl(String label, String value, String length, TemplateElement element) {
        super(R.layout.control_password, label, value, length, element);
    }

    /** 
     * Creates an instance of the control using the given node in the template
     * @param element The <code>TemplateElement</code>
     * @return The instance of this control. This can be <code>null</code> if it was not possible to create the control.
     */
    public static PasswordControl create(TemplateElement element) {
        if (element != null) {

            String type = element.getAttribute("type");
            String label = element.getAttribute("label");   
            String value = element.getAttribute("value");   
            String length = element.getAttribute("length");   

            // Only PASSWORD elements produce a control; any other type returns null.
            if (type.equals("PASSWORD")) {
                return new PasswordControl(label, value, length, element);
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
    	
    	// Unlike PinControl, no input type or transformation is set here. Any masking comes from
    	// control_password or the superclass.
    	return super.createView(activity, viewGroup, inflater, new InputFilter[0]);
    
    }

    /**
     * Removes the padding and margins of the view
     * @param view The view to bind to.
     */
    @Override
    public final void bindView(View view) {
    	view.setPadding(0, 0, 0, 0);
    	
    	// The cast requires the parent to give MarginLayoutParams; other layout params throw
    	// ClassCastException.
    	MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
    	
    	mlp.setMargins(0,0,0,0);
    	
    	// Setting the params again makes the margin change take effect on the next layout.
    	view.setLayoutParams(mlp);
    
    }

}
