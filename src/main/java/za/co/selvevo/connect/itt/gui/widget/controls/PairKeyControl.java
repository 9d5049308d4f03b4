package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.cache.SecureStore;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

/**
 * Pair Key Control
 * Handles the PAIR_KEY node in the template. Its value is a key obtained from the secure store
 * each time the value is read.
 * This control is part of the form.
 *
 */
public class PairKeyControl extends TemplateControl {

    private static final String TAG = PairKeyControl.class.getSimpleName();

    private PairKeyControl(TemplateElement element) {
        super(element, false, false);
    }

    /**
     * Creates an instance of the control using the given node in the template
     * @param element The <code>TemplateElement</code>
     * @return The instance of this control. This can be <code>null</code> if it was not possible to create the control.
     */
    public static PairKeyControl create(TemplateElement element) {
        if (element != null) {

            String type = element.getAttribute("type");

            // Only PAIR_KEY elements produce a control; any other type returns null.
            if (type.equals("PAIR_KEY")) {
                return new PairKeyControl(element);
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
        // The inflated view holds no input. The value is not read from the view's contents.
        View v = inflater.inflate(R.layout.control_pairkey, viewGroup, false);
        return v;
    }

    /**
     * Customises the view; nothing to do for this control
     *
     * @param view The view to bind to.
     */
    @Override
    public final void bindView(View view) {
    }

    /**
     * Returns the value of this control
     * @param view The view from which to extract the value
     * @return The control value
     */
    @Override
    public final String getValue(View view) {
        // Nothing here caches the result: every read of the value calls generateAndStoreKeyPair
        // again, and the view only supplies its context.
        Context context = view.getContext();
        SecureStore cache = SecureStore.fromPreferences(context);
        final String key = cache.generateAndStoreKeyPair(context);
        return key;
    }

    /**
     * Sets the value on this control
     * @param view the actual view
     * @param value The value to set
     */
    @Override
    public final void setValue(View view, String value) {

    }

    /**
     * Checks if this control is required
     * @return <code>true</code> ifthis control is required; <code>false</code> otherwise.
     */
    @Override
    public final boolean isRequired() {
        // Never required, since the user never fills this control; its value is produced when
        // read.
        return false;
    }

    /**
     * Clears the value from this control based on its settings in the template.
     * @param entity The <code>DataEntity</code> corresponding to this entity
     * @param view The <code>View</code> object that displays the contents of this control
     */
    @Override
    public final void clearEntity(DataEntity entity, View view) {
    }

    /**
     * This method is to be used only for the form related controls and should not be executed if the control is being used in a list.
     * @return boolean to determine if the control is active or not
     */
    @Override
    public final boolean isReadOnly() {
        return false;
    }

    /**
     * Method to bind the DataEntity to the corresponding UIControls
     * @param entity
     * @param view
     */
    @Override
    public final void bindEntity(DataEntity entity, View view) {
    }

    /**
     * Method to bind the DataEntity to the corresponding UIControl.

     * @param entity
     * @param view
     */
    @Override
    public final void bindEntities(DataEntity entity, DataEntity childEntity, View view) {
    }

    /**
     * Linking to another control has no effect here.
     */
    @Override
    public final void onLinked(View view, TemplateControl templateControl) {
    }

    /**
     * Method to unbind the DataEntity from the corresponding UIControl
     * @param entity
     * @param view
     */
    @Override
    public final void unbindEntity(DataEntity entity, View view) {
    }
}
