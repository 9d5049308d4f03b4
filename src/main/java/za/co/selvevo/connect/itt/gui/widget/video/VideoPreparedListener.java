package za.co.selvevo.connect.itt.gui.widget.video;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoView videoView;

	VideoPreparedListener(VideoView videoView) {
		super();
		this.videoView = videoView;
	}

	/**
	 * The client listener runs before any pending seek or start.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.mCurrentState = VideoView.STATE_PREPARED;
		videoView.mCanPause = videoView.mCanSeekBackward = videoView.mCanSeekForward = true;

		if (videoView.mOnPreparedListener != null) {
			videoView.mOnPreparedListener.onPrepared(videoView.mMediaPlayer);
		}
		if (videoView.mMediaController != null) {
			videoView.mMediaController.setEnabled(true);
		}
		videoView.mVideoWidth = mp.getVideoWidth();
		videoView.mVideoHeight = mp.getVideoHeight();

		// seekTo now runs against the prepared player and clears mSeekWhenPrepared.
		int seekToPosition = videoView.mSeekWhenPrepared;
		if (seekToPosition != 0) {
			videoView.seekTo(seekToPosition);
		}
		// Size known: fix the surface to it; playback starts here only if the surface already
		// matches, otherwise in surfaceChanged.
		if ((videoView.mVideoWidth != 0) && (videoView.mVideoHeight != 0)) {
			SurfaceHolder mediaSurfaceHolder = videoView.getHolder();
			mediaSurfaceHolder.setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
			if ((videoView.mSurfaceWidth == videoView.mVideoWidth) && (videoView.mSurfaceHeight == videoView.mVideoHeight)) {
				// We didn't actually change the size (it was already at the
				// size
				// we need), so we won't get a "surface changed"
				// callback, so
				// start the video here instead of in the callback.
				if (videoView.mTargetState == VideoView.STATE_PLAYING) {
					videoView.start();
					if (videoView.mMediaController != null) {
						videoView.mMediaController.show();
					}
				} else if (!videoView.isPlaying() && ((seekToPosition != 0) || (videoView.getCurrentPosition() > 0))) {
					// Not playing but positioned past the start: show(0) keeps the controller up
					// with no timeout.
					if (videoView.mMediaController != null) {
						videoView.mMediaController.show(0);
					}
				}
			}
		} else {
			// We don't know the video size yet, but should start anyway.
			// The video size might be reported to us later.
			if (videoView.mTargetState == VideoView.STATE_PLAYING) {
				videoView.start();
			}
		}
	}

}
