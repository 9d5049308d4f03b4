/*
 * Shows a spinner-style date picker in a dialog, seeded with an optional selected date and
 * optional lower and upper bounds, all in epoch milliseconds. The constructor only stores these
 * values, moving the upper bound to 23:59 of its day. onCreate inflates the layout and then
 * applies the values to the DatePicker. OK passes the picker's day, month and year to the
 * DateSetListener and closes the dialog; Cancel only closes it. Any of the three dates may be
 * null, and that setting is then skipped.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import za.co.selvevo.connect.session.R;

public final class DatePickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Upper bound in epoch milliseconds, or null for none, already moved to 23:59 of the requested
     * day so later times on that day stay inside it.
     */
    private Long maxMillis;
    private DateSetListener listener;
    private Long minMillis;
    private Long selectedMillis;

    public DatePickerDialog (Context context, Long date, Long minDate, Long maxDate, DateSetListener dateSetListener) {
        super (context, R.style.AlertWindow);

        this.selectedMillis = date;
        this.minMillis = minDate;
        this.maxMillis = null;

        // Only hour and minute are changed, in the default time zone. Seconds and milliseconds are
        // kept, so 10:15:30.250 on a day becomes 23:59:30.250 on that same day.
        if (maxDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(maxDate);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);

            this.maxMillis = cal.getTimeInMillis();
        }

        this.listener = dateSetListener;
    }

    @Override
    public final void onClick (View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                DatePicker datePicker = (DatePicker) findViewById(R.id.datepicker);
                if (listener != null) {
                    // Arguments go as day, month, year, in the DateSetListener order; the month is
                    // DatePicker's zero-based month, so March arrives as 2.
                    this.listener.onDateSet(getContext(), datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                }

                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_datepicker);

        Context context = getContext ();
        DatePicker datePicker = (DatePicker) findViewById(R.id.datepicker);

        // setCalendarViewShown exists only from API 11, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= 11) {
            datePicker.setCalendarViewShown(false);
        }

        // Looks up the platform's internal ids for the month, day and year spinners and swaps each
        // spinner's private selection divider for the app's shape_divider drawable. Any failure,
        // such as a missing field or a picker with a different structure, is caught and ignored,
        // and the stock dividers stay.
        try {
            datePicker = (DatePicker) findViewById (R.id.datepicker);

            Class<?> internalDatePicker = Class.forName("com.android.internal.R$id");

            Field f = internalDatePicker.getField("month");
            int monthId = f.getInt(null);

            f = internalDatePicker.getField("day");
            int dayId = f.getInt(null);

            f = internalDatePicker.getField("year");
            int yearId = f.getInt(null);

            NumberPicker month = (NumberPicker) datePicker.findViewById(monthId);
            NumberPicker day = (NumberPicker) datePicker.findViewById(dayId);
            NumberPicker year = (NumberPicker) datePicker.findViewById(yearId);

            Class<?> numberPickerClass = Class.forName("android.widget.NumberPicker");

            Field selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            Resources res = getContext().getResources ();

            // mSelectionDivider is a declared non-public field, so access must be opened before
            // set(), or set() throws IllegalAccessException.
            selectionDivider.setAccessible(true);

            selectionDivider.set(month, res.getDrawable (R.drawable.shape_divider));
            selectionDivider.set(day, res.getDrawable (R.drawable.shape_divider));
            selectionDivider.set(year, res.getDrawable (R.drawable.shape_divider));
        } catch (Throwable t) {
        }

        // Bounds are applied only on API 11 and later, where setMinDate and setMaxDate exist.
        if (Build.VERSION.SDK_INT >= 11) {
            if (this.minMillis != null && this.maxMillis != null) {
                Date minDate = new Date(this.minMillis);
                Date maxDate = new Date(this.maxMillis);

                // When both bounds are given, they are set only if min is strictly before max;
                // otherwise neither is applied.
                if (minDate.before(maxDate)) {

                    datePicker.setMinDate(this.minMillis);
                    datePicker.setMaxDate(this.maxMillis);
                }
            } else if (this.minMillis != null) {
                datePicker.setMinDate(this.minMillis);
            } else if (this.maxMillis != null) {
                datePicker.setMaxDate(this.maxMillis);
            }
        }

        if (this.selectedMillis != null) {
            Calendar currCalendarDate = Calendar.getInstance();
            currCalendarDate.setTimeInMillis(this.selectedMillis);

            datePicker.updateDate(currCalendarDate.get(Calendar.YEAR),
                    currCalendarDate.get(Calendar.MONTH),
                    currCalendarDate.get(Calendar.DAY_OF_MONTH));
        }

        Button ok = (Button) findViewById(R.id.ok);
        ok.setId(R.id.ok);
        ok.setText(context.getString(R.string.label_ok));
        // Both buttons route to onClick, which tells them apart by view id.
        ok.setOnClickListener(this);

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setId(R.id.cancel);
        cancel.setText(context.getString(R.string.label_cancel));
        cancel.setOnClickListener(this);
    }
}
