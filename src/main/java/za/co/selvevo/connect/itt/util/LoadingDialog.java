package za.co.selvevo.connect.itt.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner a screen shows while it waits for the server (ZoneActivity.showProgress/hideProgress).
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {

        super(context);
        setIndeterminate(true);
    }
}
