/*
 * Copies each buffering percentage that MediaPlayer reports into the VideoView, where
 * getBufferPercentage returns it to the controller.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.media.MediaPlayer;

final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final VideoView videoView;

	VideoBufferingListener(VideoView videoView) {
		super();
		this.videoView = videoView;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.mCurrentBufferPercentage = percent;

	}

}
