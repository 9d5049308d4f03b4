/*
 * Shows a tappable fingerprint row and, on a tap or automatically, a modal dialog while a
 * fingerprint scan runs. createView must run first, because it stores the activity and builds the
 * controller with the element's key and challenge, and every scan method uses that controller. The
 * controller reports back through onSuccess, onFailure, onCancel and onInvalidKey. Success tags
 * the row and submits successUiid; failure shows the retry message and restarts the scan after a
 * short delay. Dismissing the dialog, cancelling or detaching the view cancels the scan.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fnb.fingerprint.FingerprintController;
import fnb.fingerprint.FingerprintControllerImpl;
import fnb.fingerprint.FingerprintListener;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class FingerprintControl extends TemplateControl implements DialogInterface.OnDismissListener,
        View.OnClickListener, FingerprintListener {

    private static final String logTag = FingerprintControl.class.getSimpleName();

    private final String label;
    private final String successUiid;
    private final String parentUiid;
    private final String instruction;
    private final String title;
    private final String tryAgainMessage;
    private final String challenge;
    private final String fingerprintKey;
    private final String invalidKeyUiid;
    /**
     * Set only when the autopopup attribute is exactly "true"; null, "TRUE" or any other text
     * gives false.
     */
    private final boolean autoPopup;

    private FingerprintController fingerprintController;
    private android.support.v7.app.AlertDialog dialog;
    private ZoneActivity activity;
    private View view;

    private FingerprintControl(final TemplateElement element, final String label,
                               final String fingerprintKey, final String challenge,
                               final String autoPopup, final String successUiid,
                               final String parentUiid, final String instruction, final String title,
                               final String tryAgainMessage, final String invalidKeyUiid) {

        super(element, false, false);

        this.label = label;
        this.successUiid = successUiid;
        this.parentUiid = parentUiid;
        this.instruction = instruction;
        this.title = title;
        this.tryAgainMessage = tryAgainMessage;
        this.challenge = challenge;
        this.fingerprintKey = fingerprintKey;
        this.invalidKeyUiid = invalidKeyUiid;
        this.autoPopup = "true".equals(autoPopup);
    }

    /**
     * Reads every attribute up front but builds a control only for type "FINGERPRINT". A null
     * element or any other type yields null.
     */
    public static FingerprintControl create(final TemplateElement element) {

        if (element != null) {
            final String type = element.getAttribute("type");
            final String label = element.getAttribute("label");
            final String autoPopup = element.getAttribute("autopopup");
            final String successUiid = element.getAttribute("successuiid");
            final String parentUiid = element.getAttribute("parent");
            final String instruction = element.getAttribute("instruction");
            final String title = element.getAttribute("title");
            final String tryAgainMessage = element.getAttribute("tryagainmessage");
            final String fingerprintKey = element.getAttribute("fingerprintkey");
            final String invalidKeyUiid = element.getAttribute("invalidkeyuiid");
            final String challenge = element.getAttribute("challenge");

            if ("FINGERPRINT".equals(type)) {
                return new FingerprintControl(element, label, fingerprintKey, challenge, autoPopup,
                        successUiid, parentUiid, instruction, title, tryAgainMessage, invalidKeyUiid);
            }
        }
        return null;
    }

    /**
     * Relies on createView having set activity and fingerprintController. This control receives
     * the scan's outcome.
     */
    final void startScan() {

        fingerprintController.startScan(activity, this);
    }


    /**
     * Shows the instruction text in a non-cancelable dialog that only the Cancel button closes,
     * then starts scanning. A dialog that is still showing is dismissed first, so two never stack.
     */
    private void showDialog() {

        final String dialogLabel = instruction;

        dismissDialog();

        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(activity, R.style.FingerprintDialog);

        // Cancel button and dismiss listener are set on the builder's parameters
        builder.setNegativeButton(builder.getContext().getText(R.string.button_cancel), null);
        // Any dismissal, including the Cancel button, ends in onDismiss, which cancels the scan.
        builder.setOnDismissListener(this);

        final View content = LayoutInflater.from(activity).inflate(R.layout.dialog_fingerprint,
                null, false);

        final TextView labelView = (TextView) content.findViewById(R.id.label);
        labelView.setText(dialogLabel);

        builder.setView(content);
        builder.setCancelable(false);

        final android.support.v7.app.AlertDialog dialog = builder.setTitle(title).create();
        dialog.show();

        // Kept so onFailure can rewrite the label in place and dismissDialog can close it.
        this.dialog = dialog;

        startScan();
    }

    private void cancelScan() {

        fingerprintController.cancelScan();
        dismissDialog();
    }

    /**
     * The field is cleared only when the dialog was still showing. A dialog that has already
     * closed stays referenced but fails the isShowing checks elsewhere.
     */
    private void dismissDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent,
                                 final LayoutInflater inflater) {

        this.activity = (ZoneActivity) activity;

        // A new controller is made each time a view is created, and it is initialised with the
        // element's key and challenge before any scan can start.
        fingerprintController =
                new FingerprintControllerImpl();
        fingerprintController.init(fingerprintKey, challenge);

        final View view = inflater.inflate(R.layout.control_fingerprint, parent, false);

        final TextView labelView = (TextView) view.findViewById(R.id.label);
        labelView.setText(label);

        view.setOnClickListener(this);

        this.view = view;

        return view;
    }

    @Override
    public final void bindView(final View view) {

        view.setPadding(0, 0, 0, 0);
    }


    @Override
    public final void onSuccess(final String value) {

        // Stores the control key and the value returned by the scan as tags on the row before
        // submitting, so both sit on the view when the submit of successUiid with parentUiid runs.
        view.setTag(R.string.KEY, key);
        view.setTag(R.string.VALUE, value);

        this.activity.submit(successUiid, parentUiid);
    }

    @Override
    public final void onDetach(View view) {

        cancelScan();
    }

    @Override
    public final void setValue(final View view, final String value) {

        // Intentionally left blank
    }

    /**
     * If the dialog is up, the scan is restarted in place. Otherwise, with autopopup on, the
     * dialog opens by itself once the controller reports itself available.
     */
    @Override
    public final void onRemoved(View view) {

        if (dialog != null && dialog.isShowing()) {

            fingerprintController.cancelScan();
            fingerprintController.startScan(activity, this);

        } else if (autoPopup) {

            if (fingerprintController != null && fingerprintController.isAvailable(activity)) {

                showDialog();
            }
        }
    }

    @Override
    public final void onFailure() {

        final String tryAgainMessage = this.tryAgainMessage;

        // The try-again message replaces the instruction only while the dialog is showing. The
        // scan is cancelled either way before the retry.
        if (dialog != null && dialog.isShowing()) {
            final TextView labelView = (TextView) dialog.findViewById(R.id.label);
            labelView.setText(tryAgainMessage);
        }

        fingerprintController.cancelScan();

        // With a row view, the retry runs after 500 ms on that view's message queue; without one,
        // the scan restarts at once.
        if (view != null) {
            view.postDelayed(new FingerprintRetryTask(this), 500L);

        } else {

            startScan();
        }
    }

    @Override
    public final void onCancel() {

        cancelScan();
    }

    @Override
    public final void onInvalidKey() {

        // A blank or missing invalidKeyUiid means nothing is submitted and nothing else changes.
        if (ViewUtils.isNotBlank(invalidKeyUiid)) {

            activity.submit(invalidKeyUiid, parentUiid);
        }
    }

    @Override
    public final void onClick(View view) {

        showDialog();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        cancelScan();
    }
}
