/*
 * Builds a form as rows of a TableLayout from a list of template elements. buildForm creates a
 * TemplateControl for each element, inflates its view, tags the view with the element's key, value
 * and order, and records the pair as a FormEntry. entries and widgets stay in element order. That
 * order matches the table rows and is the order used for focus moves, state saving and getForms.
 * Each kept control's view is handed to the previous control through onLinked, and all controls
 * share one LottoSelectionListener that reads widgets.
 */
package za.co.selvevo.connect.itt.gui.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.controls.TextInputControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Holds a collection of {@link FormEntry} instances, which in turn bind created views to
 * {@link TemplateControl} objects.
 * <p/>
 * The views are added as rows of a table. The caller sets the template elements as appropriate.
 * <p/>
 * Takes care of linking down the hierarchy and of getting/setting state.
 */
public class FormLayout {

    private static final String TAG = FormLayout.class.getSimpleName();

    /**
     * entries pairs each view with its control; widgets holds the same controls in the same order,
     * for code that needs only the controls.
     */
    public final List<FormEntry> entries = new ArrayList<>();
    public final List<TemplateControl> widgets = new ArrayList<>();
    /**
     * Passed to every control created in buildForm; when notified, it iterates widgets.
     */
    public final LottoSelectionListener listener = new LottoSelectionListener(this);

    public boolean pending = false;

    public final TableLayout table;
    public List<Template.TemplateElement> elements;

    public FormLayout(TableLayout table, List<Template.TemplateElement> elements) {
        this.table = table;
        this.elements = elements;
    }

    /**
     * Returns null with no tags set when the control creates no view, and buildForm then drops the
     * element. initView runs only after the key, value and order tags are in place.
     */
    public final View createView(final Template.TemplateElement e,
                                 final TemplateControl c,
                                 final Activity a,
                                 final LayoutInflater li) {
        final View v = c.createView(a, table, li);
        if (null == v) {
            return null;
        }

        v.setTag(R.string.KEY, e.getAttribute("key"));
        v.setTag(R.string.VALUE, e.getAttribute("value"));
        v.setTag(R.string.ORDER, e.getAttribute("order"));

        c.initView(v);
        return v;
    }

    /**
     * Matches by identity, so an equal but distinct control finds nothing.
     */
    public final View findView(final TemplateControl t) {
        // Returns the view bound to the given control, or null.
        for (final FormEntry entry : entries) {
            if (t == entry.control) {
                return entry.view;
            }
        }

        return null;
    }

    /**
     * Compares KEY tags with equals, so with duplicate keys the first entry in table order wins; a
     * view without a key matches no entry.
     */
    public final TemplateControl findWidget(final View v) {
        final String key = (String) v.getTag(R.string.KEY);

        for (final FormEntry entry : entries) {
            if (((String) entry.view.getTag(R.string.KEY)).equals(key)) {
                return entry.control;
            }
        }

        return null;
    }

    /**
     * Only the VALUE tag of the view changes; no method of the control is called here.
     */
    public final void resetCheckboxes() {
        // Sets the value of every checkbox item to 'false'.
        for (final FormEntry entry : entries) {
            final View v = entry.view;
            final TemplateControl t = entry.control;

            if (t.checkboxItem) {
                v.setTag(R.string.VALUE, "false");
            }
        }
    }

    public final void buildForm(final Activity activity) {
        // Without a table or elements nothing is cleared or built, so entries from an earlier
        // build stay in place.
        if (null == table || null == elements) {
            return;
        }

        final LayoutInflater li = activity.getLayoutInflater();

        // Clearing first lets buildForm run again without duplicating rows or entries.
        clear();

        TemplateControl tail = null;

        // Some forms show labels of differing lengths at once, so we determine
        // the maximum required width across all labels.
        int labelWidthForm = this.maxLabelWidth(activity);
        
        // When no label is measured, the LABEL_WIDTH tag is left unset rather than set to 0.
        if (labelWidthForm > 0) {
            table.setTag(R.string.LABEL_WIDTH, labelWidthForm);
        }

        for (final Template.TemplateElement e : elements) {
            final TemplateControl t = TemplateControl.create(e, listener);
            View v = null;

            // Elements whose control cannot be created, or that yield no view, are skipped
            // entirely and never become link targets, so the next kept control links to the last
            // kept one.
            if (null != t && (v = createView(e, t, activity, li)) != null) {
                widgets.add(t);
                entries.add(new FormEntry(v, t));

                if (!t.visible) {
                    v.setVisibility(View.GONE);
                }

                // If the control requires keyboard input, add an editor listener to react
                // to the keyboard's action keys.
                final EditText field = (EditText) v.findViewById(R.id.field);

                if (null != field && t instanceof TextInputControl) {
                    final TextInputControl input = (TextInputControl) t;

                    field.setOnEditorActionListener(new EditorActionHandler(FormLayout.this, field, activity, input));
                }

                table.addView(v);

                // Link the previous control to this one.
                if (tail != null) {
                    // The previous kept control receives this control's view and instance; the
                    // first kept control is never passed as a link target.
                    tail.onLinked(v, t);
                }

                tail = t;
            }
        }
    }

    /**
     * Hands each control its own view and the bundle. Entries must already exist, so buildForm has
     * to run first, or nothing is restored.
     */
    public final void restoreState(final Bundle p) {
        for (final FormEntry entry : entries) {
            final View v = entry.view;
            final TemplateControl t = entry.control;

            t.restoreState(v, p);
        }
    }

    /**
     * Only the six text, drop-down, password and date types count; other types and missing labels
     * are ignored. Returns 0 when none of these types has a label.
     */
    public final int maxLabelWidth(final Activity a) {
        int max = 0;

        for (final Template.TemplateElement e : elements) {
            final String type = e.getAttribute("type");

            String caption = null;

            if ("ALPHA_NUMERIC_TEXTBOX".equals(type) ||
                "NUMERIC_TEXTBOX".equals(type) ||
                "AMOUNT_TEXTBOX".equals(type) ||
                "DROP_DOWN".equals(type) ||
                "PASSWORD".equals(type) || 
                "DATE_PICKER".equals(type)) {
                caption = e.getAttribute("label");
            } else {
                continue;
            }

            if (null == caption) {
                continue;
            }

            final int w = ViewUtils.measureTextWidth(a, ViewUtils.nullToEmpty(caption));

            if (w > max) {
                max = w;
            }
        }

        return max;
    }

    /**
     * Same traversal as restoreState; each control decides what to write into the bundle.
     */
    public final void saveState(final Bundle p) {
        for (final FormEntry entry : entries) {
            final View v = entry.view;
            final TemplateControl t = entry.control;

            t.saveState(v, p);
        }
    }

    /**
     * Produces one Form per entry in table order, hidden entries included. For checkbox items any
     * value other than the exact string true, including null or TRUE, becomes false.
     */
    public final Form[] getForms() {
        final List<Form> forms = new ArrayList<Form>();

        for (final FormEntry entry : entries) {
            final View v = entry.view;
            final TemplateControl t = entry.control;

            final String key = (String) v.getTag(R.string.KEY);
            String value = t.getValue(v);

            if (t.checkboxItem) {
                if ("true".equals(value)) {
                    value = "true";
                } else {
                    value = "false";
                }
            }

            forms.add(new Form(key, value));
        }

        return forms.toArray(new Form[0]);
    }

    /**
     * Empties the table and both lists; a null table cannot be cleared.
     */
    public final void clear() {
        table.removeAllViews();
        entries.clear();
        widgets.clear();
    }
}
