/*
 * PopupDismissClickListener fires this callback after the popup dialog is dismissed.
 */
package za.co.selvevo.connect.itt.gui.templates;

public interface TemplateDialogCallback {
    void onDialogAction();
}
