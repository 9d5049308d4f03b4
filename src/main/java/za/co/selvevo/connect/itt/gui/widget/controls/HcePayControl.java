/*
 * createView registers a listener for transaction-completed events, clears the application's ready
 * flag and starts a countdown that rewrites the timeleft text. HceTransactionListener sets
 * finished on completion, and HceCountdownTimer checks that flag, so only one of the outcome or
 * the timeout path submits. onDetach stops the timer and unregisters the listener. Separately, the
 * bind methods compare entity fields with the inherited show field and value settings to decide
 * isReadOnly.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.Event.Filter;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Countdown control for an HCE payment. It shows the remaining time and raises hceManager.cvmRequired
 * while active. It submits successUiid, failureUiid or timeoutUiid depending on the outcome.
 */
public final class HcePayControl extends TemplateControl {

    @SuppressWarnings("unused")
    private static final String logTag = HcePayControl.class.getSimpleName();

    private final String label;
    final String successUiid;
    final String failureUiid;
    final String timeoutUiid;
    private final long timeoutMillis;
    private final long intervalMillis;
    private final int layoutRes = R.layout.control_hce_pay;
    /**
     * Both flags default to true and are recomputed by the bind methods. isReadOnly is true only
     * while both hold.
     */
    public boolean primaryMatch = true;
    public boolean secondaryMatch = true;
    /**
     * Created with the control so that the same instance is registered in createView and
     * unregistered in onDetach.
     */
    private EventListener transactionListener = new HceTransactionListener(this);

    private HceCountdownTimer timer;

    Activity activity;

    // Root view, used to update the remaining time
    View view;

    /**
     * Set once the outcome is known or the view is detached. HceCountdownTimer checks it, so the
     * timeout path runs at most once and never after a completed transaction.
     */
    boolean finished;

    private HcePayControl(final String label, final TemplateElement element,
                          final long timeoutMillis, final long intervalMillis,
                          final String successUiid, final String faileduiid,
                          final String timeoutuiid) {

        super(element, true, false);

        this.label = ViewUtils.nullToEmpty(label);
        this.successUiid = successUiid;
        this.timeoutMillis = timeoutMillis;
        this.intervalMillis = intervalMillis;
        this.failureUiid = faileduiid;
        this.timeoutUiid = timeoutuiid;

        this.finished = false;
    }

    /**
     * timeout and interval are parsed as milliseconds with Long.parseLong, so a missing or
     * non-numeric value throws NumberFormatException instead of returning null. The success target
     * is read from the "uiid" attribute, and only type HCE_PAY builds a control.
     */
    public static HcePayControl create(final TemplateElement element) {

        if (element != null) {

            final String type = element.getAttribute("type");
            final String label = element.getAttribute("label");
            final String timeout = element.getAttribute("timeout");
            final String interval = element.getAttribute("interval");
            final String success = element.getAttribute("uiid");
            final String failure = element.getAttribute("faileduiid");
            final String timeoutuiid = element.getAttribute("timeoutuiid");

            if (type.equals("HCE_PAY")) {
                return new HcePayControl(label, element,
                        Long.parseLong(timeout), Long.parseLong(interval),
                        success, failure, timeoutuiid);
            }
        }
        return null;
    }

    /**
     * Formats a millisecond count as the minutes and seconds of a UTC date, dropping hours and
     * fractions. For example, 90,000 gives "01:30", 59,999 gives "00:59", and 3,660,000 (61
     * minutes) gives "01:00".
     */
    static String formatTime(final long millis) {

        final Date mDate = new Date(millis);
        final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the zone offset out of the result; in a zone with a half-hour offset, the
        // minutes would be shifted.
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return mSimpleDateFormat.format(mDate);
    }

    /**
     * Called on completion, on timeout and on detach, so the application-wide flag raised in
     * createView does not stay set.
     */
    final void resetHceFlag() {

        ((FNBApp) activity.getApplication()).hceManager.cvmRequired = false;
    }

    @Override
    public final View createView(final Activity activity, final ViewGroup parent,
                                 final LayoutInflater inflater) {

        this.activity = activity;

        ViewUtils.registerEventListener(activity, transactionListener,
                new Filter(EventType.HCEM_TRANSACTION_COMPLETED));

        final View mainView = inflater.inflate(layoutRes, parent, false);

        final TextView labelView = (TextView) mainView.findViewById(R.id.label);
        final TextView timeleftView = (TextView) mainView.findViewById(R.id.timeleft);

        labelView.setText(label);
        // Before the first tick the full timeout is shown; for example, a 120,000 ms timeout shows
        // "02:00".
        timeleftView.setText(formatTime(timeoutMillis));

        this.timer = new HceCountdownTimer(this, timeoutMillis, intervalMillis);

        final FNBApp app = ((FNBApp) this.activity.getApplication());
        app.hceManager.cvmRequired = true;
        // ready goes false here, and HceCountdownTimer submits the timeout uiid only if it is
        // still false when the countdown ends.
        app.ready = false;

        // Start the countdown
        this.timer.start();

        this.view = mainView;

        return mainView;
    }

    @Override
    public final void bindView(final View view) {

        // Clears the padding of the root and the inner control and the margins of the root. The
        // cast requires the parent to have given the view margin layout params.
        view.setPadding(0, 0, 0, 0);
        ((LinearLayout) view.findViewById(R.id.control)).setPadding(0, 0, 0, 0);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public final void applyValue(final View view, final String value) {

        // Intentionally left blank
    }

    @Override
    public final void onLinked(final View view, final TemplateControl labelControl) {

        // When linked to a SelectControl label, the inner layout gets the list-item selector
        // background.
        if (labelControl != null && labelControl instanceof SelectControl) {

            ((LinearLayout) view.findViewById(R.id.control)).setBackgroundResource(R.drawable.listitem_selector);
        }
    }

    @Override
    public final void bindEntity(final DataEntity entity, final View view) {

        // Reset first so a previous entity's mismatch does not carry over. The check applies only
        // when both leftShowField and leftShowValue are non-blank; for example, leftShowValue "A"
        // against an entity field "B" makes primaryMatch false and so isReadOnly false.
        this.primaryMatch = true;

        if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {

            if (!leftShowValue.equals(entity.getField(leftShowField))) {

                this.primaryMatch = false;
            }
        }
    }

    @Override
    public final void bindEntities(final DataEntity primaryEntity, final DataEntity secondaryEntity,
                                   final View view) {

        // A null entity, or a blank field or value setting, leaves that side's flag true.
        this.primaryMatch = true;
        this.secondaryMatch = true;

        if (primaryEntity != null) {

            if (!ViewUtils.isBlankOrNull(leftShowField) && !ViewUtils.isBlankOrNull(leftShowValue)) {

                if (!leftShowValue.equals(primaryEntity.getField(leftShowField))) {

                    this.primaryMatch = false;
                }
            }
        }

        if (secondaryEntity != null) {

            if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {

                if (!rightShowValue.equals(secondaryEntity.getField(rightShowField))) {

                    this.secondaryMatch = false;
                }
            }
        }
    }

    @Override
    public final void setValue(final View view, final String value) {

        // Intentionally left blank
    }

    @Override
    public final void unbindEntity(final DataEntity entity, final View view) {

        // Recomputes only the secondary flag, from this entity with the right-hand settings;
        // primaryMatch keeps its last value.
        this.secondaryMatch = true;

        if (!ViewUtils.isBlankOrNull(rightShowField) && !ViewUtils.isBlankOrNull(rightShowValue)) {

            if (!rightShowValue.equals(entity.getField(rightShowField))) {

                this.secondaryMatch = false;
            }
        }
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

        return this.primaryMatch && this.secondaryMatch;
    }

    @Override
    public final void onDetach(final View view) {

        super.onDetach(view);

        // Set first so a timer finish that is already queued does nothing once the view is gone.
        this.finished = true;

        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;

        // Any Throwable from reading the application context or from unregistering is swallowed,
        // so cleanup continues to the flag reset.
        try {
            this.activity.getApplicationContext();
            ViewUtils.unregisterEventListener(this.transactionListener);

        } catch (final Throwable ignored) {
            // Ignored
        }

        this.resetHceFlag();
    }
}
