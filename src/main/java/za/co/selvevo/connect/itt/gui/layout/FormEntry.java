package za.co.selvevo.connect.itt.gui.layout;

import android.view.View;

import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

/**
 * A form entry establishes a one-to-one correspondence between a view and a
 * control. The control holds the relevant input when it comes to data entry.
 */
public final class FormEntry {
    /**
     * FormLayout reads both fields directly, and entries created by buildForm have both set to
     * non-null values.
     */
    public View view;
    public TemplateControl control;

    public FormEntry(final View view, final TemplateControl control) {
        this.view = view;
        this.control = control;
    }
}
