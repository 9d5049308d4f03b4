/*
 * Builds the alphanumeric text box from a template element whose type is ALPHA_NUMERIC_TEXTBOX. It
 * passes the label, value and length attributes and the control_alphanumeric layout to
 * TextInputControl, and gives that base class a BlockedCharFilter to limit input. When bound, the
 * view's padding and margins are set to zero.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * Alphanumeric Input Control: letters, digits, the punctuation of BlockedCharFilter, space and
 * newline.
 */
public class AlphaNumericTextBoxControl extends TextInputControl {

    /**
     * The layout id goes first to the superclass, ahead of the text attributes.
     */
    AlphaNumericTextBoxControl(String label, String value, String maxLength, TemplateElement element, int layoutId) {
        super(layoutId, label, value, maxLength, element);
    }

    /**
     * Only ALPHA_NUMERIC_TEXTBOX elements produce a control; any other type returns null.
     */
    public static AlphaNumericTextBoxControl create(TemplateElement element) {
        if (element != null) {

            String type = element.getAttribute("type");

            if (type.equals("ALPHA_NUMERIC_TEXTBOX")) {
                // length is passed on as the raw attribute string.
                return new AlphaNumericTextBoxControl(element.getAttribute("label"), element.getAttribute("value"),
                        element.getAttribute("length"), element, R.layout.control_alphanumeric);
            }
        }
        return null;
    }

    @Override
    public View createView(Activity activity, ViewGroup viewGroup, LayoutInflater inflater) {
        // The filter is built around this control.
        return super.createView(activity, viewGroup, inflater, new BlockedCharFilter(this));
    }

    @Override
    public void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
        // The cast requires layout params from a parent that uses margins; other params throw
        // ClassCastException.
        MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        // Setting the params again makes the cleared margins take effect.
        view.setLayoutParams(mlp);
    }
}
