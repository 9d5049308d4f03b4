/*
 * Whenever it runs, scrolls the activity's list view to a row position that was fixed when the
 * runnable was created.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class SetSelectionRunnable implements Runnable {
    final TemplateListViewActivity activity;

    final int position;

    SetSelectionRunnable(TemplateListViewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        this.activity.listView.setSelection(this.position);
    }
}
