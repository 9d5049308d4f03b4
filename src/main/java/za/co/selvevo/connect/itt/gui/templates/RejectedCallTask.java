package za.co.selvevo.connect.itt.gui.templates;

import android.os.AsyncTask;

/**
 * Leaves "Call Rejected" on screen for five seconds, then closes the call screen.
 */
final class RejectedCallTask extends AsyncTask<Void, Void, Void> {
    final TemplateCallViewActivity activity;

    RejectedCallTask(TemplateCallViewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.finish();
    }
}
