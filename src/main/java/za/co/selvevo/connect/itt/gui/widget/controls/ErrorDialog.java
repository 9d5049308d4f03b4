/*
 * Shows an error message in a dialog with the ErrorWindow style and a dismiss button wired to
 * ErrorDialogDismissListener; since it is cancelable, the back key also closes it.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

public final class ErrorDialog extends Dialog {
    public ErrorDialog(Context context, String contentString) {
        super(context, R.style.ErrorWindow);
        setContentView(R.layout.error_dialog);
        Button dismissBtn = (Button) findViewById(R.id.dismiss);
        TextView contentView = (TextView) findViewById(R.id.content);
        contentView.setText(contentString);
        dismissBtn.setOnClickListener(new ErrorDialogDismissListener(this));
        setCancelable(true);
    }
}
