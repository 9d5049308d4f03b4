/*
 * Receives a picked date as day, zero-based month and year.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.content.Context;

public interface DateSetListener {
    void onDateSet (Context context, int dayOfMonth, int monthOfYear, int year);
}
