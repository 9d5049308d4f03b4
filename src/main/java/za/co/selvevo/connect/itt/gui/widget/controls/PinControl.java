package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * Numeric PIN Input Control
 *
 */
public class PinControl extends TextInputControl {

    private static final String TAG = PinControl.class.getSimpleName();

    private PinControl(String label, String value, String length, TemplateElement element) {
        super(R.layout.control_pin, label, value, length, element);
    }

    /**
     * Creates an instance of the control using the given node in the template
     *
     * @param element The <code>TemplateElement</code>
     * @return The instance of this control. This can be <code>null</code> if it was not possible to create the
     * control.
     */
    public static PinControl create(TemplateElement element) {
        if (element != null) {

            String type = element.getAttribute("type");
            String label = element.getAttribute("label");
            String value = element.getAttribute("value");
            String length = element.getAttribute("length");

            // Only NUMERIC_PASSWORD elements produce a control; any other type returns null.
            if (type.equals("NUMERIC_PASSWORD")) {
                return new PinControl(label, value, length, element);
            }
        }
        return null;
    }

    /**
     * Creates the {@link View} for this control
     *
     * @param activity The parent activity
     * @return The view object for the specified context and for this element
     */
    @Override
    public final View createView(Activity activity, ViewGroup viewGroup, LayoutInflater inflater) {
        // The field is set up after the superclass builds the view, so these settings replace
        // whatever input type it applied.
        View v = super.createView(activity, viewGroup, inflater, new InputFilter[0]);
        //setup the PIN field
        EditText pinText = (EditText) v.findViewById(R.id.field);
        // A plain number class gives the numeric keypad. Masking comes from the transformation
        // method below, not from the input type.
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinText.setTransformationMethod(PasswordTransformationMethod.getInstance()); //masks the pin value
        // Stops the full-screen extract editor in landscape, so input stays in this masked field.
        pinText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // A monospace font gives every mask dot the same width.
        pinText.setTypeface(Typeface.MONOSPACE);
        return v;
    }

    /**
     * Removes the padding and margins of the view
     *
     * @param view The view to bind to.
     */
    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);

        // The cast requires the parent to give MarginLayoutParams; other layout params throw
        // ClassCastException.
        MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();

        mlp.setMargins(0, 0, 0, 0);

        view.setLayoutParams(mlp);

    }

}
