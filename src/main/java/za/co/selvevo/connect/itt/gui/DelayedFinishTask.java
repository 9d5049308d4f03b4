/*
 * Closes a PushCallViewActivity five seconds after the task is executed. The background thread
 * sleeps, and then onPostExecute calls finish on the main thread.
 */
package za.co.selvevo.connect.itt.gui;

import android.os.AsyncTask;

final class DelayedFinishTask extends AsyncTask {
    final PushCallViewActivity activity;

    private DelayedFinishTask( PushCallViewActivity activity ) {
        this.activity = activity;
    }

    DelayedFinishTask( PushCallViewActivity activity, byte marker ) {
        this( activity );
    }

    final private static Void waitFiveSeconds() {
        try {
            Thread.sleep( 5000 );
        }
        catch( InterruptedException ex ) {
            // Restores the interrupt flag. The method still returns normally, so unless the task
            // is cancelled the activity is still finished.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    final protected Object doInBackground( Object[] params ) {
        return waitFiveSeconds();
    }

    @Override
    final protected void onPostExecute( Object result ) {
        this.activity.finish();
    }

    @Override
    final protected void onPreExecute() {
    }
}
