/*
 * Closes the popup dialog, then notifies the caller's TemplateDialogCallback. TemplatePopupDialog
 * attaches it to its optional dismiss button.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class PopupDismissClickListener implements View.OnClickListener {
    final TemplateDialogCallback callback;
    final TemplatePopupDialog dialog;

    PopupDismissClickListener(TemplatePopupDialog dialog, TemplateDialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the callback runs.
        this.dialog.dismiss();
        this.callback.onDialogAction();
    }
}
