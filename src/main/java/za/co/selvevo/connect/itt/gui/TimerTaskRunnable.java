/*
 * Runs on the UI thread and refreshes the call timer of the task's activity.
 */
package za.co.selvevo.connect.itt.gui;

final class TimerTaskRunnable implements Runnable {
	final UiTimerTask task;

	TimerTaskRunnable(UiTimerTask timerTask) {
		this.task = timerTask;
	}

	@Override
	final public void run() {
		task.activity.updateCallTimer();
	}
}
