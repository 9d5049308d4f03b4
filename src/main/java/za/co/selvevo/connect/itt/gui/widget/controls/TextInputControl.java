/*
 * Base for template text fields: reads attributes from a TemplateElement and inflates an EditText
 * layout. The label is drawn as a compound drawable, an optional right icon is tagged as a submit
 * trigger, and a length filter plus a TextInputWatcher are attached. The watcher mirrors every
 * edit into the view's VALUE tag and reports it through the control's callback; setValue,
 * attachCallback and clearEntity write values back in. The bind and unbind methods copy fields
 * from left or right DataEntity objects into the field and recompute the valid flag that
 * isReadOnly returns. Subclasses call the protected createView and pass extra input filters.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fnb.model.Item;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.TextDrawable;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A base for all text input based controls.
 * 
 */
public abstract class TextInputControl extends TemplateControl {

    private static final String TAG = TextInputControl.class.getSimpleName();

    private final String iconId;
    private final String iconUiId;

    private final String label;
    private final String hint;
    private final String value;
    /**
     * Maximum characters allowed in the field; 20 when the length attribute is null or empty.
     */
    private final int maxLength;
    private final int layoutId;

    private String autoFocus;

    public String submitAction;

    // used for dynamic create
    private boolean valid = true;
    /**
     * Read by createView: when set, the label text becomes the field's hint in place of the hint
     * attribute.
     */
    boolean labelHidden = false;

    /**
     * Also tagged onto the submit icon as PARENT and sent with dynamic requests by
     * TextInputWatcher.
     */
    public final String parentId;

    // dynamic submit
    final String dynamicRequestType;

    /**
     * Set by onLinked and returned by getChildControl.
     */
    public TemplateControl parentControl;

    // intent caller (zoneactivity)
    public ZoneActivity zoneActivity;

    /**
     * Constructor initializing field values.
     * 
     * @param label
     *            the label that will be displayed next to the EditText box.
     * @param value
     *            the value to display in the EditText box.
     * @param maxLength
     *            the maximum number of characters allowed in the EditText box.
     *            Defaults to 20.
     */
    protected TextInputControl(final int layoutId, String label, String value, String maxLength, final TemplateElement e) {
        super(e, true, false);
        this.layoutId = layoutId;

        this.parentId = e.getAttribute("parent");

        this.dynamicRequestType = e.getAttribute("dynamicrequesttype");

        this.label = ViewUtils.nullToEmpty(label);
        this.value = ViewUtils.nullToEmpty(value);
        // "30" gives 30, while a non-numeric value such as "abc" makes Integer.valueOf throw
        // NumberFormatException from the constructor.
        this.maxLength = (TextUtils.isEmpty(maxLength)) ? 20 : Integer.valueOf(maxLength);

        this.iconId = e.getAttribute("iconid");
        this.iconUiId = e.getAttribute("iconuiid");

        this.hint = e.getAttribute("hint");

        this.autoFocus = e.getAttribute("autofocus");

        this.submitAction = e.getAttribute("submitaction");

    }

    /**
     * Example: "  Name :  " trims to "Name :", then loses the colon and is trimmed again to
     * "Name"; null gives the empty string. Only one trailing colon is removed.
     */
    private static String stripColon(String value) {

        if (value == null) {
            value = "";
        }
        else {

            value = value.trim();
        }
        if (value.endsWith(":")) {
            value = value.substring(0, value.length() - 1).trim();
        }

        return value;
    }

    /**
     * Sets the view and tag to the provided value.
     * 
     * @param value
     *            the value to set the view and tag with.
     * @param view
     *            the view to set.
     */
    private static void setValue(String value, View view) {
        // The tag keeps the raw value, which may be null, while the field shows the empty string
        // for null.
        view.setTag(R.string.VALUE, value);

        value = ViewUtils.nullToEmpty(value);

        EditText editText = view.findViewById(R.id.field);
        editText.setText(value);

        // Puts the cursor after the new text, so further typing appends to it.
        editText.setSelection(editText.getText().length());
    }

    private static final String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Only ASCII letters and digits count; spaces, punctuation and accented letters return false.
     */
    protected static boolean isAlphanumeric(char c) {
        return (validChars.indexOf(c) != -1);
    }

    /**
     * Creates and populates a view. The view will contain a label and an EditText box.
     * 
     * {@inheritDoc}
     */
    protected final View createView(final Activity activity, final ViewGroup parent, final LayoutInflater inflater, InputFilter... filters) {
        // The cast ties this control to a ZoneActivity; any other activity makes it throw
        // ClassCastException.
        zoneActivity = (ZoneActivity) activity;

        View view = inflater.inflate(layoutId, parent, false);

        TextView textView = view.findViewById(R.id.label);
        EditText editText = view.findViewById(R.id.field);

        textView.setVisibility(View.GONE);

        // The icon appears only when iconuiid is set and the layout has a righticonbutton. Its
        // bitmap is looked up by iconid, with the default list icon when none comes back.
        if (!ViewUtils.isBlankOrNull(this.iconUiId)) {

            ImageView rightIconButton = view.findViewById(R.id.righticonbutton);
            if (rightIconButton != null) {

                rightIconButton.setVisibility(View.VISIBLE);

                Bitmap bm = ((FNBApp) activity.getApplication()).serviceManager.getBitmap(iconId, activity);
                if (bm != null) {
                    rightIconButton.setImageBitmap(bm);
                }
                else {
                    rightIconButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_default_icon));
                }

                // The tags mark the icon as a submit trigger carrying the iconuiid and parent
                // attribute values.
                rightIconButton.setTag(R.string.TYPE, "SUBMIT");
                rightIconButton.setTag(R.string.UIID, iconUiId);
                rightIconButton.setTag(R.string.PARENT, parentId);
            }
        }

        // Render the label as a drawable
        TextDrawable labelDrawable = new TextDrawable(activity, label, activity.getResources().getColor(R.color.teal));

        // Use the label width stored on the parent, if any
        if (ready) {

            // A width stored on the parent under LABEL_WIDTH overrides the drawable's width, but
            // only for a non-blank label, so controls in one parent can share a label width.
            final Integer labelWidth = (Integer) parent.getTag(R.string.LABEL_WIDTH);
            if (labelWidth != null) {
                if (!ViewUtils.isBlankOrNull(label)) {
                    labelDrawable.width = labelWidth;
                }
            }
        }

        // The label is drawn at the start of the EditText instead of in the separate label view,
        // which stays hidden.
        editText.setCompoundDrawablesWithIntrinsicBounds(labelDrawable, null, null, null);

        // With the label shown, the hint comes from the hint attribute. With labelHidden, the
        // label itself becomes the hint with its colon stripped, e.g. "Amount:" becomes "Amount".
        if (!labelHidden) {

            if (ViewUtils.isNotBlank(hint)) {
                editText.setHint(stripColon(hint));
            }
        }
        else {
            textView.setVisibility(View.GONE);

            editText.setHint(stripColon(label));
        }

        // Set before the watcher is added, so the initial value neither fires afterTextChanged nor
        // sets the VALUE tag.
        editText.setText(value);

        // The length filter always comes first, ahead of the subclass filters; e.g. two extra
        // filters give an array of three.
        InputFilter[] combined = new InputFilter[1 + filters.length];
        combined[0] = new InputFilter.LengthFilter(maxLength);
        int i = 1;
        for (InputFilter filter : filters) {
            combined[i++] = filter;
        }

        editText.setFilters(combined);
        editText.addTextChangedListener(new TextInputWatcher(this, view));

        // Only the exact string "true" requests focus.
        if ("true".equals(autoFocus)) {
            editText.requestFocus();
        }

        return view;
    }

    /**
     * Returns the control given to onLinked, or null before any link.
     */
    @Override
    public final TemplateControl getChildControl() {

        return parentControl;
    }

    @Override
    public final void onLinked(final View parent, final TemplateControl control) {
        this.parentControl = control;
    }

    @Override
    public final void attachCallback(Item item, View viewTemplate) {
        // item.second becomes both the field text and the VALUE tag.
        setValue(item.second, viewTemplate);
    }

    @Override
    public final void bindEntity(DataEntity leftEntity, View view) {

        EditText editText = view.findViewById(R.id.field);

        // A configured leftDefaultField copies that entity field into the text box, or the empty
        // string when the entity has no such field.
        if (!ViewUtils.isBlankOrNull(leftDefaultField)) {

            editText.setText(ViewUtils.nullToEmpty(leftEntity.getField(leftDefaultField)));
        }

        // When both leftShowField and leftShowValue are set, valid becomes whether the entity's
        // field equals the expected value; otherwise valid keeps its previous value.
        if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {
            valid = leftShowValue.equals(leftEntity.getField(leftShowField));
        }
    }

    @Override
    public final void bindEntities(final DataEntity leftEntity, final DataEntity rightEntity, final View view) {

        // Later steps override earlier ones: the right entity's default replaces the left's, and a
        // non-blank defaultValue replaces both. Likewise the right show check decides valid
        // whenever it applies. A null entity skips its own steps.
        EditText editText = view.findViewById(R.id.field);

        if (leftEntity != null && !ViewUtils.isBlankOrNull(leftDefaultField)) {

            editText.setText(ViewUtils.nullToEmpty(leftEntity.getField(leftDefaultField)));
        }

        if (leftEntity != null && !ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {
            valid = leftShowValue.equals(leftEntity.getField(leftShowField));
        }

        if (rightEntity != null && !ViewUtils.isBlankOrNull(rightDefaultField)) {

            editText.setText(ViewUtils.nullToEmpty(rightEntity.getField(rightDefaultField)));
        }

        if (rightEntity != null && !ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {
            valid = rightShowValue.equals(rightEntity.getField(rightShowField));
        }

        if (!ViewUtils.isBlankOrNull(defaultValue)) {

            editText.setText(defaultValue);
        }
    }

    /**
     * Sets the value of the EditText box.
     * 
     * {@inheritDoc}
     */
    @Override
    public final void setValue(View view, String value) {

        // setText fires TextInputWatcher, which also tags the view and reports the change through
        // the callback. The tag is then set to the empty-string-for-null value, and unlike the
        // private setValue the cursor is not moved.
        value = ViewUtils.nullToEmpty(value);
        EditText editText = view.findViewById(R.id.field);
        editText.setText(value);
        view.setTag(R.string.VALUE, value);
    }

    @Override
    public final void unbindEntity(DataEntity rightEntity, View view) {
        EditText editText = view.findViewById(R.id.field);

        // Applies only the right-side rules, mirroring the right half of bindEntities.
        if (!ViewUtils.isBlankOrNull(rightDefaultField)) {
            editText.setText(ViewUtils.nullToEmpty(rightEntity.getField(rightDefaultField)));
        }

        if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {
            valid = rightShowValue.equals(rightEntity.getField(rightShowField));
        }
    }

    /**
     * Returns true, as this field may only have a value set.
     * 
     * {@inheritDoc}
     */
    @Override
    public final boolean isRequired() {
        return true;
    }

    /**
     * Sets the view and tag to the value of the "value" key in the provided entity.
     * 
     * {@inheritDoc}
     */
    @Override
    public final void clearEntity(DataEntity entity, View view) {
        // Resets the field from the entity's "value" field through the private setValue, so the
        // cursor ends up after the text.
        setValue(entity.getField("value"), view);
    }

    /**
     * Disabled if parent and dynamic dependency are false
     */
    @Override
    public final boolean isReadOnly() {

        // Returns the flag last computed by the bind and unbind methods; it starts true.
        return valid;
    }
}
