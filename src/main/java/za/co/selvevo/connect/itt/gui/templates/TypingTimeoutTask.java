/*
 * Waits two seconds off the UI thread, then on the UI thread sends a stop-typing event unless
 * lastTypingTime shows a keystroke within the last two seconds; lastTypingTime must be in
 * System.currentTimeMillis time.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.os.AsyncTask;

final class TypingTimeoutTask extends AsyncTask<Void, Void, Boolean>
{
    final TemplateSMSConversationViewActivity activity;

    TypingTimeoutTask(final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    private static Boolean pause()
    {
        try
        {
            Thread.sleep(2000L);
        }
        catch (InterruptedException ie)
        {
        }

        // The result is always null, and onPostExecute does not use it; an interrupted sleep just
        // ends the wait early.
        return null;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return pause();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        // no typing for more than two seconds
        if (System.currentTimeMillis() - activity.lastTypingTime > 2000L)
        {
            TemplateSMSConversationViewActivity.sendTypingEvent(activity,
                    TypingEvent.STOPTYPING);
        }
    }
}
