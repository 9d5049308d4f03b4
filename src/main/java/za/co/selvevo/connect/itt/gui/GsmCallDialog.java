/*
 * Shows the call_gsm layout in the AlertWindow style and wires its cancel and gsm buttons to one
 * GsmDialogClickListener, which stores the choice in result and dismisses the dialog.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import za.co.selvevo.connect.session.R;

public class GsmCallDialog extends Dialog {
    private static final String TAG = GsmCallDialog.class.getSimpleName();
    private int layout = R.layout.call_gsm;

    /**
     * Read after dismissal: 2 means gsm and 0 means cancel; a dismissal not caused by either
     * button keeps the initial 0.
     */
    int result = 0;
    private View.OnClickListener clickListener = new GsmDialogClickListener(this);

    public GsmCallDialog(final Context context) {
        super(context, R.style.AlertWindow);
        this.layout = R.layout.call_gsm;
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(this.layout);
        this.findViewById(R.id.cancel)
                .setOnClickListener(this.clickListener);
        this.findViewById(R.id.gsm)
                .setOnClickListener(this.clickListener);
    }
}
