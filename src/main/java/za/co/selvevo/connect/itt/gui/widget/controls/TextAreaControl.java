/*
 * Turns a TEXT_AREA template element into a multi-line text field built on
 * AlphaNumericTextBoxControl with the textarea layout. The rows attribute becomes a fixed line
 * count, and the label is used only as a hint. A multi-line field gets a TextAreaTouchListener,
 * which compares the field's line count with maxLines.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public class TextAreaControl extends AlphaNumericTextBoxControl {

    private static final String TAG = TextAreaControl.class.getSimpleName();

    /**
     * -1 means no usable rows attribute, and the field keeps the layout's line count.
     * TextAreaTouchListener also reads this value.
     */
    int maxLines = -1;

    private TextAreaControl(String label, String value, String maxLength, String rows, TemplateElement e) {
        super(label, value, maxLength, e, R.layout.control_textarea);

        // A blank or missing rows attribute leaves -1; a non-numeric value such as "two" makes
        // Integer.parseInt throw NumberFormatException out of create.
        if (rows != null && !"".equals(rows.trim())) {
            this.maxLines = Integer.parseInt(rows.trim());
        }

    }

    public static TextAreaControl create(TemplateElement e) {

        if (e != null) {

            String type = e.getAttribute("type");
            String rows = e.getAttribute("rows");
            String label = e.getAttribute("label");
            String value = e.getAttribute("value");
            String maxLength = e.getAttribute("length");

            if (type.equals("TEXT_AREA")) {

                return new TextAreaControl(label, value, maxLength, rows, e);
            }
        }

        return null;
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent, final LayoutInflater inflater) {
        // Set before delegating, so the label-hiding choice is in place while the parent builds
        // the view.
        labelHidden = true;

        View view = super.createView(activity, parent, inflater);

        EditText field = view.findViewById(R.id.field);

        // Removes every compound drawable from the field, including any label drawn at its start.
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (maxLines != -1) {
            field.setLines(maxLines);
        }

        int type = field.getInputType();
        // Only the flag bits are compared, and equality requires the multi-line flag alone. For
        // example, multi-line plus the cap-sentences flag would not match, so no touch listener is
        // added.
        if ((type & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            // Only a multi-line field gets to scroll inside its parent
            field.setOnTouchListener(new TextAreaTouchListener(this));
        }

        return view;
    }

    @Override
    public final void bindView(View view) {
        // Zeroes padding and margins; the cast assumes the parent supplies margin layout params.
        view.setPadding(0, 0, 0, 0);

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(marginParams);

        EditText editText = view.findViewById(R.id.field);

        editText.setPadding(0, 0, 0, 0);
    }
}
