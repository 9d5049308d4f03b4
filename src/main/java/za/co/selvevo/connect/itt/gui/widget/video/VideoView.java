/*
 * A SurfaceView that plays one URI through a MediaPlayer and exposes it to a MediaController. Two
 * fields drive it: mCurrentState is what the player has reached, and mTargetState is what callers
 * asked for. So start, pause and seekTo called early are recorded, and the package's listener
 * classes carry them out by reading and writing the package-private fields. In the flow,
 * setVideoURI or surfaceCreated calls openVideo, prepareAsync moves to STATE_PREPARING,
 * VideoPreparedListener moves to STATE_PREPARED and starts if asked, and surfaceDestroyed releases
 * the player.
 */
package za.co.selvevo.connect.itt.gui.widget.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {
	private String TAG = "VideoView";

	// settable by the client
	private Uri mUri;

	// mCurrentState is a VideoView object's current state.
	// mTargetState is the state that a method caller intends to reach.
	// For instance, regardless the VideoView object's current state is
	// STATE_IDLE, it can be STATE_PLAYING if the method caller has called
	// start()
	// before.
	int mCurrentState = 0;
	int mTargetState = 0;

	/**
	 * isInPlaybackState treats PREPARED through PLAYBACK_COMPLETED as playable; ERROR, IDLE and
	 * PREPARING are not.
	 */
	static final int STATE_ERROR = -1;
	static final int STATE_IDLE = 0;
	static final int STATE_PREPARING = 1;
	static final int STATE_PREPARED = 2;
	static final int STATE_PLAYING = 3;
	static final int STATE_PAUSED = 4;
	static final int STATE_PLAYBACK_COMPLETED = 5;

	// All the stuff we need for playing and showing a video
	SurfaceHolder mSurfaceHolder = null;

	MediaPlayer mMediaPlayer = null;
	/**
	 * Cached duration in ms; -1 means not known yet (see getDuration).
	 */
	private int mDuration;
	int mVideoWidth;
	int mVideoHeight;
	/**
	 * Set by VideoSurfaceCallback.surfaceChanged and compared with the video size before playback
	 * starts.
	 */
	int mSurfaceWidth;
	int mSurfaceHeight;
	MediaController mMediaController;

	OnCompletionListener mOnCompletionListener;

	OnPreparedListener mOnPreparedListener;

	int mCurrentBufferPercentage;
	OnErrorListener mOnErrorListener;
	int mSeekWhenPrepared; // recording the seek position while preparing
	/**
	 * All three become true once the video is prepared; the controller reads them through canPause
	 * and the seek checks.
	 */
	boolean mCanPause;
	boolean mCanSeekBackward;
	boolean mCanSeekForward;

	/**
	 * Null keeps the player's default volume; a value set here reaches a player only when
	 * openVideo next creates one.
	 */
	private Float volume = null;

	OnVideoSizeChangedListener videoSizeListener = new VideoSizeChangedListener(this);

	OnPreparedListener preparedHandler = new VideoPreparedListener(this);

	public OnCompletionListener completionHandler = new VideoCompletionListener(this);

	public OnErrorListener errorHandler = new VideoErrorListener(this);

	public OnBufferingUpdateListener bufferingHandler = new VideoBufferingListener(this);

	SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	/**
	 * Registers surfaceCallback so that openVideo runs once a surface exists. PUSH_BUFFERS is the
	 * surface type MediaPlayer needed on older Android versions. Focus is requested so that
	 * onKeyDown receives keys.
	 */
	private void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/**
	 * Needs both a player and a controller, so it runs from openVideo and from setMediaController,
	 * whichever comes later. It anchors to the parent view when there is one and stays disabled
	 * until the video is prepared.
	 */
	private void attachController() {
		if ((mMediaPlayer != null) && (mMediaController != null)) {
			mMediaController.setMediaPlayer(this);
			View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
			mMediaController.setAnchorView(anchorView);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	private void toggleController() {
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		} else {
			mMediaController.show();
		}
	}

	/**
	 * The getters and controls below touch the player only in these states.
	 */
	private boolean isInPlaybackState() {
		return (mMediaPlayer != null) && ((mCurrentState != STATE_ERROR) && (mCurrentState != STATE_IDLE))
		        && (mCurrentState != STATE_PREPARING);
	}

	/**
	 * Returns early until both a URI and a surface holder exist, so setVideoURI and surfaceCreated
	 * both call it. Any old player is dropped but mTargetState is kept, so an earlier start()
	 * still plays once the video is prepared. Setup failures set STATE_ERROR and go through
	 * errorHandler like player errors.
	 */
	public final void openVideo() {
		if ((mUri == null) || (mSurfaceHolder == null)) {
			return;
		}
		release(false);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(preparedHandler);
			mMediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mDuration = -1;
			mMediaPlayer.setOnCompletionListener(completionHandler);
			mMediaPlayer.setOnErrorListener(errorHandler);
			mMediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(getContext(), mUri);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (volume != null) {
				mMediaPlayer.setVolume(volume, volume);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			attachController();
		} catch (IOException ex) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			errorHandler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			errorHandler.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * Resets and frees the player. With false, mTargetState survives, so a reopened video can
	 * still honour a pending start.
	 */
	public final void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	@Override
	public boolean canPause() {
		return mCanPause;
	}

	@Override
	public boolean canSeekBackward() {
		return mCanSeekBackward;
	}

	@Override
	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Caches the player's duration on the first positive read. Outside playback it clears the
	 * cache and reports -1, and a value of 0 or below is read again on the next call.
	 */
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			} else {
				mDuration = mMediaPlayer.getDuration();

				return mDuration;
			}
		} else {
			mDuration = -1;
			return mDuration;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * Back, volume, menu and call keys skip controller handling and go straight to super. Headset
	 * hook and play/pause toggle playback and are consumed. Stop pauses a playing video, and any
	 * other key in playback state toggles the controller; these last cases still pass to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		        && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_MENU)
		        && (keyCode != KeyEvent.KEYCODE_CALL) && (keyCode != KeyEvent.KEYCODE_ENDCALL);
		if (isInPlaybackState() && isKeyCodeSupported && (mMediaController != null)) {
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				if (mMediaPlayer.isPlaying()) {
					pause();
					mMediaController.show();
				} else {
					start();
					mMediaController.hide();
				}
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) && mMediaPlayer.isPlaying()) {
				pause();
				mMediaController.show();
			} else {
				toggleController();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fits the video's aspect ratio inside the space the parent allows. For example, a 1280x720
	 * video in a 1000x1000 space gives 1280*1000 > 720*1000, so the height becomes 720*1000/1280 =
	 * 562 and the width stays 1000.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		int heightSize;

		widthSize = getDefaultSize(mVideoWidth, widthMeasureSpec);
		heightSize = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
			if ((mVideoWidth * heightSize) > (mVideoHeight * widthSize)) {
				heightSize = (mVideoHeight * widthSize) / mVideoWidth;
			} else if ((mVideoWidth * heightSize) < (mVideoHeight * widthSize)) {
				widthSize = (mVideoWidth * heightSize) / mVideoHeight;
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Returning false means later events of the gesture are not sent to this view, so each touch
	 * toggles the controller once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isInPlaybackState() && (mMediaController != null)) {
			toggleController();
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (isInPlaybackState() && (mMediaController != null)) {
			toggleController();
		}
		return false;
	}

	/**
	 * The target is set even when nothing can pause yet, so VideoPreparedListener will not
	 * autostart.
	 */
	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * Before preparation the position is kept in mSeekWhenPrepared and applied by
	 * VideoPreparedListener or surfaceChanged; for example, seekTo(5000) while preparing jumps to
	 * 5 s once the video is prepared.
	 */
	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachController();
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Clears any pending seek left from the previous video. If no surface exists yet, openVideo
	 * returns and surfaceCreated opens the video later.
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * Records PLAYING as the target even before preparation; VideoPreparedListener or
	 * surfaceChanged then starts playback.
	 */
	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}
}
