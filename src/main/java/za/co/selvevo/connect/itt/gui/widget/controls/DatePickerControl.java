/*
 * Shows a date field as a spinner that opens a date dialog when touched and stores the chosen day
 * as epoch milliseconds. createView keeps the activity and root view, parses value, mindate and
 * maxdate as millisecond numbers for the dialog, and installs DatePickerTouchListener and a
 * one-row DatePickerAdapter. When the dialog reports a date, onDateSet formats it into hint,
 * rebuilds the adapter so the spinner shows it, and writes the KEY and VALUE tags on the stored
 * view. Entity binding and value setting do nothing, and isReadOnly always returns true.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.gui.widget.DatePickerDialog;
import za.co.selvevo.connect.itt.gui.widget.DateSetListener;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class DatePickerControl extends TemplateControl implements DateSetListener {

    private static final String TAG = DatePickerControl.class.getSimpleName();

    /**
     * Read by DatePickerAdapter for each row. hint starts as the element's hint and is replaced by
     * the formatted date once one is picked.
     */
    String labelText;
    String hint;
    /**
     * Created in createView and shown by DatePickerTouchListener, so it stays null until a view
     * exists.
     */
    DatePickerDialog datePickerDialog;
    /**
     * -1 means no label width; it is set only when the parent has a LABEL_WIDTH tag and labelText
     * is not blank.
     */
    int labelWidth = -1;

    private String initialValue;
    private String minDate;
    private String maxDate;
    private String dateFormat;

    /**
     * Root view from the last createView; onDateSet and bindView act on it, so createView must run
     * before either of them.
     */
    private View view;
    private Context context;

    private DatePickerControl(TemplateElement element) {
        super(element, false, false);
        hint = ViewUtils.nullToEmpty(element.getAttribute("hint"));
        labelText = ViewUtils.nullToEmpty(element.getAttribute("label"));
        // Raw attribute strings, parsed into epoch milliseconds only in createView.
        initialValue = element.getAttribute("value");
        minDate = element.getAttribute("mindate");
        maxDate = element.getAttribute("maxdate");
        dateFormat = element.getAttribute("format");
    }

    public static DatePickerControl create(TemplateElement element) {
        if (element != null) {
            String type = element.getAttribute("type");
            if (type.equals("DATE_PICKER")) {
                return new DatePickerControl(element);
            }
        }
        return null;
    }

    private void setupSpinner(final NoDefaultSpinner spinner, final LayoutInflater inflater) {
        // A fresh adapter each time makes the spinner redraw its single row with the current hint
        // and label.
        final BaseAdapter dummyAdapter = new DatePickerAdapter(this, inflater);
        spinner.setAdapter(dummyAdapter);
        dummyAdapter.notifyDataSetChanged();
    }

    @Override
    public final View createView(Activity context, ViewGroup parent, LayoutInflater inflater) {
        this.context = context;
        view = inflater.inflate(R.layout.control_datepicker, parent, false);
        final NoDefaultSpinner spinner = view.findViewById(R.id.spinner_stub);

        // The label width comes from the parent's LABEL_WIDTH tag, and only when this control has
        // a label to size.
        final Integer labelWidth = (Integer) parent.getTag(R.string.LABEL_WIDTH);
        if (labelWidth != null) {
            if (!ViewUtils.isBlankOrNull(labelText)) {
                this.labelWidth = labelWidth;
            }
        }

        // Each of the three dates is an optional epoch-millisecond number; a blank or non-numeric
        // string becomes null, and the null is passed to the dialog as it is.
        Long initialValueDate = null;
        if (!ViewUtils.isBlankOrNull(initialValue)) {
            try {
                initialValueDate = Long.parseLong(initialValue);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        Long minDateDate = null;
        if (!ViewUtils.isBlankOrNull(minDate)) {
            try {
                minDateDate = Long.parseLong(minDate);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        Long maxDateDate = null;
        if (!ViewUtils.isBlankOrNull(maxDate)) {
            try {
                maxDateDate = Long.parseLong(maxDate);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        // The dialog gets this control as its DateSetListener, so a confirmed pick comes back
        // through onDateSet.
        datePickerDialog = new DatePickerDialog(context, initialValueDate, minDateDate, maxDateDate, this);
        spinner.setOnTouchListener(new DatePickerTouchListener(this, context));
        setupSpinner(spinner, inflater);
        return view;
    }

    /**
     * Outside values are ignored here and in setValue; the date changes only through the dialog.
     */
    @Override
    public final void applyValue(View view, String value) {
    }

    @Override
    public void onDateSet(Context context, int day, int month, int year) {
        java.util.Calendar calendar = Calendar.getInstance();
        // Calendar.set expects a zero-based month, so month must arrive in that form. Hour, minute
        // and second keep the time when getInstance ran, so the stored milliseconds are not at
        // midnight.
        calendar.set(year, month, day);
        Date date = calendar.getTime();

        final long timeInMillis = date.getTime();

        // A non-blank format attribute is used as a SimpleDateFormat pattern; otherwise the
        // device's localized date pattern is used. Only the shown hint depends on this, and VALUE
        // is always the raw milliseconds.
        if (!ViewUtils.isBlankOrNull(dateFormat)) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            hint = sdf.format(date);
        } else {
            String pattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            hint = sdf.format(date);
        }

        // Rebuilding the adapter is what makes the spinner show the new hint.
        final NoDefaultSpinner spinner = view.findViewById(R.id.spinner_stub);
        setupSpinner(spinner, LayoutInflater.from(context));

        view.setTag(R.string.KEY, key);
        // The milliseconds are stored as a decimal string; this tag is the control's output value.
        view.setTag(R.string.VALUE, String.valueOf(timeInMillis));
    }

    @Override
    public final void bindView(View view) {
        // Works on the stored root view rather than the argument, so it clears padding and margins
        // on the view from the last createView.
        this.view.setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
        this.view.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onLinked(View view, TemplateControl dependency) {
    }

    @Override
    public void bindEntity(DataEntity entity, View view) {
    }

    @Override
    public void bindEntities(DataEntity parentEntity, DataEntity dependencyEntity, View view) {
    }

    @Override
    public void setValue(View view, String value) {
    }

    @Override
    public void unbindEntity(DataEntity entity, View view) {
    }

    @Override
    public void clearEntity(DataEntity entity, View view) {
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        // Always true for this control; no entity rule changes it.
        return true;
    }

    @Override
    public void onOptionsChanged(View control, String[] item, String[] values) {
    }
}
