/*
 * Shows the call_outside layout in the AlertWindow style with three buttons, cancel, ok and gsm.
 * All three share one OutsideDialogClickListener, which stores the choice in result and dismisses
 * the dialog.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import za.co.selvevo.connect.session.R;

public class OutsideCallDialog extends Dialog {
    private static final String TAG = OutsideCallDialog.class.getSimpleName();

    /**
     * 0 means cancel, 1 means ok and 2 means gsm; stays 0 if the dialog closes without a button
     * press.
     */
    int result = 0;
    private View.OnClickListener clickListener = new OutsideDialogClickListener(this);

    public OutsideCallDialog(final Context context) {
        super(context, R.style.AlertWindow);
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.call_outside);
        this.findViewById(R.id.cancel)
                .setOnClickListener(this.clickListener);
        this.findViewById(R.id.ok)
                .setOnClickListener(this.clickListener);
        this.findViewById(R.id.gsm)
                .setOnClickListener(this.clickListener);
    }
}
