/*
 * When playback ends, marks the VideoView completed, hides its controller if one is set, and
 * forwards the event to the client's completion listener along with the view's player.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoView videoView;

	VideoCompletionListener(VideoView videoView2) {
		videoView = videoView2;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoView.mCurrentState = VideoView.STATE_PLAYBACK_COMPLETED;
		// The target changes too, so VideoSurfaceCallback.surfaceChanged will not restart
		// playback.
		videoView.mTargetState = VideoView.STATE_PLAYBACK_COMPLETED;
		if (videoView.mMediaController != null) {
			videoView.mMediaController.hide();
		}
		if (videoView.mOnCompletionListener != null) {
			videoView.mOnCompletionListener.onCompletion(videoView.mMediaPlayer);
		}
	}

}
