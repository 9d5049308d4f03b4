/*
 * Ties a VideoView's player to the life of its surface. Creation opens the video, a size change
 * may start pending playback, and destruction releases the player and clears the target state.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {

	final VideoView videoView;

	VideoSurfaceCallback(VideoView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		videoView.mSurfaceWidth = w;
		videoView.mSurfaceHeight = h;
		boolean isValidState = (videoView.mTargetState == VideoView.STATE_PLAYING);
		// Starts only when start() was requested and the surface already has the video's size,
		// which VideoPreparedListener requests through setFixedSize.
		boolean hasValidSize = (videoView.mVideoWidth == w) && (videoView.mVideoHeight == h);
		if ((videoView.mMediaPlayer != null) && isValidState && hasValidSize) {
			if (videoView.mSeekWhenPrepared != 0) {
				videoView.seekTo(videoView.mSeekWhenPrepared);
			}
			videoView.start();
			if (videoView.mMediaController != null) {
				videoView.mMediaController.show();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoView.mSurfaceHolder = holder;
		videoView.openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		videoView.mSurfaceHolder = null;
		if (videoView.mMediaController != null) {
			videoView.mMediaController.hide();
		}
		// Passing true drops any pending play request, so a recreated surface reopens the video
		// without playing it.
		videoView.release(true);
	}

}
