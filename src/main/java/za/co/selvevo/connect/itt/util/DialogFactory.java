package za.co.selvevo.connect.itt.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialogs by id for Activity.onCreateDialog. The app shows no dialog through showDialog(int), so
 * there is no id to build a dialog for and the answer is null, as Activity's own default.
 */
public final class DialogFactory {

    public static Dialog createDialog(Activity activity, int id) {

        return null;
    }
}
