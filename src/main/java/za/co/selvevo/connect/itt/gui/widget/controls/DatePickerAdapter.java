/*
 * Supplies one placeholder row to the date picker's spinner, showing the control's current hint as
 * its text and the label beside it. DatePickerControl builds a new adapter each time a date is
 * picked, and that is how the shown hint is refreshed.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fnb.listitem.SpinnerDummyItem;

import za.co.selvevo.connect.session.R;

final class DatePickerAdapter extends BaseAdapter {
    final LayoutInflater inflater;
    final DatePickerControl control;

    DatePickerAdapter(final DatePickerControl control, final LayoutInflater inflater) {
        this.control = control;
        this.inflater = inflater;
    }

    @Override
    public final int getCount() {
        // Always one row. getItem returns null and getItemId returns 0, so the spinner has no real
        // items to select.
        return 1;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final SpinnerDummyItem dummyListItem = new SpinnerDummyItem(control.hint);
        final View view = dummyListItem.getView(inflater, parent, convertView);
        final TextView labelView = view.findViewById(R.id.label);
        // -1 means no width was set, so the label keeps its layout size.
        if (control.labelWidth != -1) {
            labelView.setWidth(control.labelWidth);
        }
        labelView.setText(control.labelText);
        return view;
    }
}
