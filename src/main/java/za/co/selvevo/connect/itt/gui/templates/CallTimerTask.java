package za.co.selvevo.connect.itt.gui.templates;

import java.util.TimerTask;

/**
 * Shows the time since the call was answered in the status line, e.g. "2:05" or "1:02:05".
 */
final class CallTimerTask extends TimerTask {
    final TemplateCallViewActivity activity;
    final long startTime;

    CallTimerTask(TemplateCallViewActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        final long diff = System.currentTimeMillis() - startTime;
        final long seconds = (diff / 1000) % 60;
        final long minutes = (diff / 60000) % 60;
        final long hours = diff / 3600000;
        final String text = hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
        // The timer thread hands the text to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.callElapsed = diff;
                activity.statusView.setText(text);
            }
        });
    }
}
