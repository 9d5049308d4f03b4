/*
 * Records the video size MediaPlayer reports and fixes the surface buffer to it;
 * VideoView.onMeasure uses that size to fit the aspect ratio.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.media.MediaPlayer;

final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

	final VideoView videoView;

	VideoSizeChangedListener(VideoView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.mVideoWidth = mp.getVideoWidth();
		videoView.mVideoHeight = mp.getVideoHeight();
		// A size of 0x0 means the size is not known yet, so the surface is left as it is.
		if ((videoView.mVideoWidth != 0) && (videoView.mVideoHeight != 0)) {
			videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
		}
	}

}
