/*
 * Builds the amount text field for a template element of type AMOUNT_TEXTBOX, choosing one of two
 * layouts by whether the element allows negative values and passing label, value and length to
 * TextInputControl. The view comes from the superclass with an empty input-filter array, and
 * bindView strips padding and margins so the field sits flush in its parent.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public class AmountControl extends TextInputControl {

    private static final String TAG = AmountControl.class.getSimpleName();

    private AmountControl(String labelText, String value, String length, TemplateElement element) {
        // The layout is chosen before the superclass runs. Only the exact string "true" in
        // allownegative selects the negative layout; an absent value, "TRUE" or any other text
        // gives the plain one.
        super("true".equals(element.getAttribute("allownegative")) ? R.layout.control_amount_negative : R.layout.control_amount, labelText, value, length, element);
    }

    /**
     * Returns null when the element is null or its type is anything other than AMOUNT_TEXTBOX, so
     * a null result means this factory does not handle the element.
     */
    public static AmountControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            String labelText = element.getAttribute("label");
            String value = element.getAttribute("value");
            String length = element.getAttribute("length");

            if (type.equals("AMOUNT_TEXTBOX")) {
                return new AmountControl(labelText, value, length, element);
            }
        }
        return null;
    }

    @Override
    public final View createView(Activity context, ViewGroup parent, LayoutInflater inflater) {
        // The empty array means this class adds no input filters of its own.
        return super.createView(context, parent, inflater, new InputFilter[]{});
    }

    @Override
    public final void bindView(View view) {
        // The cast requires the parent to give this view MarginLayoutParams; other layout params
        // throw a ClassCastException.
        view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(marginLayoutParams);
    }
}
