package za.co.selvevo.connect.itt.net.util.media;

/**
 * A {@link ProgressListener} that forwards progress notifications to a
 * {@link MediaUploadTask}.
 */
final class UploadProgressForwarder implements ProgressListener {

	final MediaUploadTask task;

	UploadProgressForwarder(MediaUploadTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(int progressPercentage) {
		task.publishUploadProgress(progressPercentage);
	}

}
