/*
 * Can be run from any thread. run only posts the filtering to the UI thread, where the adapter's
 * onKeyChanged receives the text captured at construction.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.SectionedListAdapter;

/**
 * Filters the contact list by the keyed digits, on the main thread.
 */
final class FilterTask implements Runnable {
    final TemplateContactsViewActivity activity;
    final SectionedListAdapter adapter;
    final String text;

    FilterTask(TemplateContactsViewActivity activity, SectionedListAdapter adapter, String text) {
        this.activity = activity;
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public void run() {
        // runOnUiThread runs the filter at once when already on the UI thread, else queues it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.onKeyChanged(text);
            }
        });
    }
}
