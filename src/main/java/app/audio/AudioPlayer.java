/*
 * Decodes incoming encoded audio packets into PCM frames, holds them in a jitter buffer and writes
 * them to an Android AudioTrack at 8 kHz. startPlayback must run first, because it creates the
 * codec, the FrameBuffer and the track that processFrames uses. Each processFrames call plays at
 * most one buffered frame and trims the buffer toward the min/max levels. It then drains the
 * packet queue into newly decoded frames. stop releases the track and closes the codec, and every
 * method that changes playback state is synchronized on the instance.
 */
package app.audio;

import android.media.AudioTrack;

import app.codec.Codec;

import fnb.pool.FrameBuffer;
import fnb.jitter.JitterBuffer;
import fnb.buffer.PacketQueue;
import fnb.control.RecorderFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that represents the actual audio player instance
 */
public class AudioPlayer {
    private static final String tag = AudioPlayer.class.getSimpleName();

    /**
     * Padding pattern of 33 bytes, tiled into a frame-sized buffer to fill out packets that are
     * shorter than the codec's encoded frame size.
     */
    private static final byte[] silence = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Matrix containing several values used for buffer sizes and limits
     */
    private static final int[][] tuningTable = {

            {1, 3},
            {2, 5},
            {3, 7},
            {4, 9},
            {5, 10},
            {6, 12},
            {8, 15},
            {10, 20},
            {12, 20}
    };

    /**
     * Holds decoded PCM frames between decoding and playback. processFrames both fills and drains
     * it, and startPlayback empties it.
     */
    protected final JitterBuffer jitterBuffer = new JitterBuffer();

    /**
     * Sink from which to read the audio
     */
    protected final PacketQueue source;

    /**
     * Recreated on each startPlayback with the codec's frame size, and every frame taken for
     * playback is also appended here.
     */
    private FrameBuffer frameBuffer;

    private Codec codec;

    /**
     * Start playing flag
     */
    private boolean started;

    /**
     * Encoded frame size of the current codec
     */
    private int frameSize = 33;

    /**
     * Jitter buffer size above which a second frame is dropped each cycle. It defaults to 10 or
     * takes the second column of the selected tuning row.
     */
    private int maxLevel;

    /**
     * Size above which one frame is dropped each cycle. It defaults to 5 or takes the first tuning
     * column, and it stays at or below maxLevel in every row.
     */
    private int minLevel;

    /**
     * Current audio player track
     */
    private AtomicReference<AudioTrack> track = new AtomicReference<AudioTrack>();

    public AudioPlayer(PacketQueue sink) {
        this.maxLevel = 5 * 2;
        this.minLevel = 5;
        this.started = false;
        this.source = sink;
    }

    public static void prepare() {
    }

    /**
     * Stops and then releases the track, guarding each call separately so a failing stop still
     * lets release run. All errors are ignored, and null is a no-op.
     */
    private static void releaseTrack(AudioTrack param) {
        if (param != null) {
            try {
                param.stop();
            } catch (Throwable localThrowable1) {
            }
            try {
                param.release();
            } catch (Throwable localThrowable2) {
            }
        }
    }

    /**
     * Method that sets the buffer size level
     */
    public final void setBufferLevel(int param) {
        // Levels 1 to 9 select a tuning row; for example, level 4 gives min 4 and max 9. Any other
        // value leaves the current levels unchanged.
        if ((param > 0) && (param < 10)) {
            this.minLevel = tuningTable[(param - 1)][0];
            this.maxLevel = tuningTable[(param - 1)][1];
        }
    }

    /**
     * Set up the codec, the buffers and a new audio track
     */
    public final synchronized void startPlayback(int codec, int bufLevel) {
        setBufferLevel(bufLevel);

        // After stop, the track is null and the codec is already closed, so this check avoids
        // closing the codec a second time.
        if ((this.codec != null) && (this.track.get() != null)) {
            this.codec.close();
        }
        this.codec = RecorderFactory.codecFor(codec);
        frameBuffer = new FrameBuffer(this.codec.getFrameSize());
        // Playback restarts in the buffering state, so processFrames will not play anything until
        // more than five frames are queued.
        this.started = false;
        this.frameSize = this.codec.getFrameSize();
        this.codec.open();
        this.jitterBuffer.reset();

        // Uses 8000 Hz, mono and 16-bit PCM in Android's AudioTrack constants, and the resulting
        // minimum buffer size becomes the track's buffer.
        int size = AudioTrack.getMinBufferSize(8000, 4, 2);

        // The old track is detached before it is released, so the reference is never left pointing
        // at a released track.
        AudioTrack oldTrack = this.track.getAndSet(null);
        if (oldTrack != null) {
            releaseTrack(oldTrack);
        }
        // Stream type 0 and mode 1 select the voice-call stream and streaming mode. The track is
        // not started here; play must be called.
        AudioTrack track = new AudioTrack(0, 8000, 4, 2, size, 1);
        this.track.set(track);
    }

    /**
     * Start track
     */
    public final synchronized void play() {
        AudioTrack localAudioTrack = this.track.get();
        if (localAudioTrack != null) {
            localAudioTrack.play();
        }
    }

    /**
     * Stop track
     */
    public final synchronized void stop() {
        AudioTrack oldTrack = this.track.getAndSet(null);
        if (oldTrack != null) {
            releaseTrack(oldTrack);
        }
        if (this.codec != null) {
            this.codec.close();
        }
    }

    public final synchronized void processFrames() {
        // The size is read once, so both drops and the play below test the size from before any
        // poll. With the defaults (min 5, max 10), 11 frames lead to two drops and one play,
        // leaving 8. With 7 frames, one is dropped and one is played. With 3 frames, one is played
        // once started.
        int jitterBufferSize = jitterBuffer.size();

        // Playback begins only after more than five frames have built up, and it stays on until
        // startPlayback resets it.
        if ((!started) && (jitterBufferSize > 5)) {
            started = true;
        }

        if (jitterBufferSize > maxLevel) {
            jitterBuffer.poll();
        }
        if (jitterBufferSize > minLevel) {
            jitterBuffer.poll();
        }
        if ((started) && (jitterBufferSize > 0)) {
            short[] shortArray = jitterBuffer.poll();
            AudioTrack track = this.track.get();
            // The frame is written only if the track is initialized (state 1) and playing (play
            // state 3). Otherwise it is still removed from the jitter buffer and appended to
            // frameBuffer.
            if ((track != null) && (track.getState() == 1) && (track.getPlayState() == 3)) {
                track.write(shortArray, 0, shortArray.length);
            }
            this.frameBuffer.append(shortArray);
        }
        // Padding buffer reused for short packets. It is refilled before each use, so no bytes
        // from an earlier packet remain.
        byte[] silenceBuffer = new byte[frameSize];
        byte[] barb;

        // Drains every queued packet until take returns null. The EMPTY marker stops playback and
        // returns without decoding anything further.
        while ((barb = source.take()) != null) {
            if (barb == PacketQueue.EMPTY) {
                stop();
                return;
            }
            // Long packets are split into whole frames only. With a 160-byte frame, a 400-byte
            // packet decodes bytes 0–159 and 160–319, and its last 80 bytes are dropped.
            if (barb.length > frameSize) {
                for (int i = 0; i + frameSize <= barb.length; i += frameSize) {
                    short[] decodedBuffer = new short[frameBuffer.frameLength];
                    this.codec.decodeAt(barb, i, decodedBuffer);
                    this.jitterBuffer.add(decodedBuffer);
                }
            } else {
                // A short packet is copied over the padding so the codec receives exactly
                // frameSize bytes; for example, a 20-byte packet with frame size 33 gets 13
                // padding bytes.
                if (barb.length < frameSize) {
                    for (int s = 0; s < silenceBuffer.length; s += silence.length) {
                        System.arraycopy(silence, 0, silenceBuffer, s, Math.min(silence.length, silenceBuffer.length - s));
                    }
                    System.arraycopy(barb, 0, silenceBuffer, 0, barb.length);
                }
                short[] aSpackets = new short[frameBuffer.frameLength];
                this.codec.decode(barb.length < frameSize ? silenceBuffer : barb, aSpackets);
                this.jitterBuffer.add(aSpackets);
            }
        }
    }
}
