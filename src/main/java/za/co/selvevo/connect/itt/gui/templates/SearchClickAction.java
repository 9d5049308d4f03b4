package za.co.selvevo.connect.itt.gui.templates;

/**
 * A tap on the number field's clear icon deletes the last digit.
 */
final class SearchClickAction implements Runnable {
    final TemplateContactsViewActivity activity;

    SearchClickAction(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteLastDigit();
    }
}
