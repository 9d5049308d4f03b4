/*
 * Waits thirty seconds, then reports the task's upload as failed if its running flag is still set.
 */
package za.co.selvevo.connect.itt.net.util.media;

final class UploadTimeoutRunnable implements Runnable {

	final MediaUploadTask task;

	UploadTimeoutRunnable(MediaUploadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
		}
		if (task.running) {
			task.reportFailure();
		}
	}

}
