package za.co.selvevo.connect.itt.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import za.co.selvevo.connect.session.R;

/**
 * Asks whether an offline call goes on over the phone network. ContinueCancelClickListener sets
 * mode to 0 (continue) or 1 (cancel) and dismisses; the dismiss listener reads mode.
 */
public class CallGsmDialog extends Dialog {

    /**
     * Starts at 1, cancel, so closing without a button reads as cancel.
     */
    public int mode = 1;
    private final View.OnClickListener clickListener = new ContinueCancelClickListener(this);

    public CallGsmDialog(final Context context) {
        super(context, R.style.AlertWindow);
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.call_gsm_continue);
        findViewById(R.id.button_continue).setOnClickListener(clickListener);
        findViewById(R.id.button_cancel).setOnClickListener(clickListener);
    }
}
