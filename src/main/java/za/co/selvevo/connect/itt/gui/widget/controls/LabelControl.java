/*
 * Builds a read-only row from a LABEL element. The label text is rendered as HTML; the value is
 * shown beside it only when not blank, and the value as passed is also kept in the view's tag
 * under R.string.VALUE.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Read-only text for LABEL elements: the label (HTML) and, beside it, the value.
 */
public class LabelControl extends TemplateControl {

    private final String label;
    private final String value;

    private LabelControl(TemplateElement element) {
        super(element, false, false);
        // Both attributes become empty strings when absent.
        this.label = ViewUtils.nullToEmpty(element.getAttribute("label"));
        this.value = ViewUtils.nullToEmpty(element.getAttribute("value"));
    }

    public static LabelControl create(TemplateElement element) {
        // A null element or any other type gives null.
        if (element != null && element.getAttribute("type").equals("LABEL")) {
            return new LabelControl(element);
        }
        return null;
    }

    @Override
    public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.control_label, parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(Html.fromHtml(label));
        // The first value goes through setValue, so it follows the same show-or-hide rule as later
        // updates.
        setValue(view, value);
        return view;
    }

    @Override
    public final void setValue(View view, String value) {
        TextView valueView = view.findViewById(R.id.value);
        valueView.setText(ViewUtils.nullToEmpty(value));
        // A blank value hides the value view: " " gives GONE, while "5" shows it.
        valueView.setVisibility(ViewUtils.isBlankOrNull(value) ? View.GONE : View.VISIBLE);
        // The tag keeps the value as passed, including null.
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final void bindView(View view) {
        // Only the padding is cleared; the margins are left as they are.
        view.setPadding(0, 0, 0, 0);
    }
}
