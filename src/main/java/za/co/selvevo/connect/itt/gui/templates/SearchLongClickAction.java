package za.co.selvevo.connect.itt.gui.templates;

/**
 * A long press on the number field's clear icon clears the number.
 */
final class SearchLongClickAction implements Runnable {
    final TemplateContactsViewActivity activity;

    SearchLongClickAction(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearSearch();
    }
}
