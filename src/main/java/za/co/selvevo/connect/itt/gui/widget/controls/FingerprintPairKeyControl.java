/*
 * Template control with no user input whose value is produced on demand. Each getValue call
 * derives a keystore key from the element's fingerprintkey attribute through SecureStore. Creating
 * the view only inflates the layout and tags it with the control key. Every data-binding hook is
 * empty, and the control is neither required nor read-only.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.cache.SecureStore;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

public final class FingerprintPairKeyControl extends TemplateControl {

    @SuppressWarnings("unused")
    private static final String logTag = FingerprintPairKeyControl.class.getSimpleName();

    private final String fingerprintKey;

    private FingerprintPairKeyControl(final TemplateElement element,
                                      final String fingerprintKey) {

        super(element, false, false);

        this.fingerprintKey = fingerprintKey;
    }

    /**
     * Builds a control only for type "FINGERPRINT_PAIR_KEY"; otherwise, including for a null
     * element, it returns null.
     */
    public static FingerprintPairKeyControl create(final TemplateElement element) {

        if (element != null) {
            final String type = element.getAttribute("type");

            if (type.equals("FINGERPRINT_PAIR_KEY")) {
                final String fingerprintKey = element.getAttribute("fingerprintkey");
                return new FingerprintPairKeyControl(element, fingerprintKey);
            }
        }
        return null;
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent,
                                 final LayoutInflater inflater) {

        final View view = inflater.inflate(R.layout.control_fingerprint_pair_key, parent, false);
        // The view carries the control key as a tag but no value tag; the value comes from
        // getValue instead.
        view.setTag(R.string.KEY, key);

        return view;
    }

    @Override
    public final void bindView(final View view) {

        // Intentionally left blank
    }

    @Override
    public final void onLinked(final View view, final TemplateControl labelControl) {

        // Intentionally left blank
    }

    @Override
    public final void bindEntity(final DataEntity entity, final View view) {

        // Intentionally left blank
    }

    @Override
    public final void bindEntities(final DataEntity primaryEntity, final DataEntity secondaryEntity,
                                   final View view) {

        // Intentionally left blank
    }

    @Override
    public final void setValue(final View view, final String value) {

        // Intentionally left blank
    }

    @Override
    public final String getValue(final View view) {

        // SecureStore.fromPreferences runs with the view's context before the key is requested. Its return
        // value is not kept.
        SecureStore.fromPreferences(view.getContext());

        // The view only supplies the context used above. The returned value comes from
        // SecureStore.createKeystoreKey for the fingerprintkey attribute stored at creation,
        // called anew on every read.
        return SecureStore.createKeystoreKey(fingerprintKey);
    }

    @Override
    public final void unbindEntity(final DataEntity entity, final View view) {

        // Intentionally left blank
    }

    @Override
    public final boolean isRequired() {

        return false;
    }

    @Override
    public final void clearEntity(final DataEntity primaryEntity, final View view) {

        // Intentionally left blank
    }

    @Override
    public final boolean isReadOnly() {

        return false;
    }
}
