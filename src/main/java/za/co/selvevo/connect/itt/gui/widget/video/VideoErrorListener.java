/*
 * Moves a VideoView to STATE_ERROR on player errors, including errors that openVideo reports
 * itself. It hides the controller and passes the codes to the client's listener.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final VideoView videoView;

	VideoErrorListener(VideoView videoView) {
		super();
		this.videoView = videoView;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		videoView.mCurrentState = VideoView.STATE_ERROR;
		videoView.mTargetState = VideoView.STATE_ERROR;
		if (videoView.mMediaController != null) {
			videoView.mMediaController.hide();
		}
		// Returning true either way tells MediaPlayer the error is handled, so its completion
		// listener is not called.
		if (((videoView.mOnErrorListener != null) && (videoView.mOnErrorListener.onError(videoView.mMediaPlayer, framework_err, impl_err)))) {
			return true;
		}
		return true;
	}

}
