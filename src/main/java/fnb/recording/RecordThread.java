/*
 * Reads 8 kHz mono 16-bit microphone audio in pool-sized frames on a daemon thread that its own
 * constructor starts. After startSending, each frame is either queued for an EncodeThread (split
 * mode) or scaled, encoded and sent here; stopRecording ends the loop. Every read also drives the
 * owner's pacer, so playback processing runs at the recording rate. On exit the AudioRecord is
 * released on another thread, and the marker frame is queued to stop the encoding thread.
 */
package fnb.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.call.AsteriskCallController;
import app.call.IaxConnection;
import app.codec.Codec;
import fnb.pool.FrameBuffer;
import fnb.frame.EntryBlock;
import fnb.frame.VoiceFrame;
import fnb.session.NamedSession;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records 8 kHz mono audio from the microphone.
 * <p>
 * Unless split, this thread also scales, encodes and sends each frame. When
 * split, the frames are put into a queue and an {@link EncodeThread} encodes
 * and sends them.
 */
public final class RecordThread extends Thread {
  final AudioRecorder owner;

  /**
   * Volatile because startSending and stopRecording set these flags from other threads while run
   * polls them.
   */
  private volatile boolean sendingEnabled = false;
  private final NamedSession target;
  private final Codec codec;
  private final FrameBuffer pool;
  private final boolean split;
  /**
   * Holds at most 8 frames; offer drops a frame when the queue is full, so the recording loop
   * never blocks.
   */
  private final BlockingQueue<short[]> frames = new ArrayBlockingQueue<short[]>(8);
  private volatile boolean stopRequested = false;

  public RecordThread(AudioRecorder owner, NamedSession target, Codec codec, boolean split) {
    super();
    this.owner = owner;
    // In split mode this thread neither encodes nor sends, so it keeps no target or codec; the
    // EncodeThread gets them, and releaseAsync later receives a null codec.
    this.target = split ? null : target;
    this.codec = split ? null : codec;
    this.split = split;
    this.pool = new FrameBuffer(codec.getFrameSize());

    if (split) {
      Thread worker = new EncodeThread(owner, target, codec, frames, pool, split);
      worker.start();
    }

    setDaemon(true);
    start();
  }

  public static void startSending(RecordThread t) {
    t.sendingEnabled = true;
  }

  public static void stopRecording(RecordThread t) {
    t.stopRequested = true;
  }

  @Override
  public final void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    AudioRecord record = null;

    try {
      int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT);

      if (codec != null) {
        codec.open();
      }

      record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT, bufferSize * 16);

      // Waits at most 5 × 100 ms for initialization; if it still fails, run returns with only the
      // finally block executed.
      for (int i = 0; i < 5 && (record.getState() != AudioRecord.STATE_INITIALIZED); i++) {
        sleep(100);
      }

      if (record.getState() != AudioRecord.STATE_INITIALIZED) {
        return;
      }

      record.startRecording();

      long time = 0l;
      short[] buffer = null;

      while (!stopRequested) {
        buffer = new short[pool.shortSize];
        record.read(buffer, 0, buffer.length);

        if (sendingEnabled) {
          if (split) {
            frames.offer(buffer);
          } else {
            // Scales by the owner's ratio, e.g. level 1 (1/8) turns a sample of 800 into 100.
            for (int cur = 0; cur < buffer.length; cur++) {
              buffer[cur] = (short) ((buffer[cur] * owner.nearNum) / owner.nearDen);
            }

            byte[] b = new byte[pool.byteSize];
            codec.encode(buffer, b, 0);
            AsteriskCallController channel = owner.connection;
            if (target != null && target instanceof NamedSession) {
              if (time % 60000l == 0l) {
                VoiceFrame vd = new VoiceFrame(target, b, (int) time);
                channel.sendPacket(vd, target);
              } else {
                EntryBlock ad = new EntryBlock(target.id, b, (short) time, (byte) 0);
                try {
                  IaxConnection sink = channel.session.get();
                  if (sink != null) {
                    IaxConnection.send(sink, ad.encoded);
                  }
                } catch (Throwable t) {}
              }
            }

            pool.release(b);
            pool.release(buffer);
            time += 20L;
          }
        }
        // Runs on every read, including those before sending is enabled.
        owner.pacer.processFrames();
      }
    } catch (Throwable t) {} finally {
      AudioRecorder.releaseAsync(record, codec);
    }

    // tell the encoding thread to finish
    try {
      // The timeout keeps this thread from hanging if the queue stays full.
      frames.offer(AudioRecorder.SILENCE, 1000, TimeUnit.MILLISECONDS);
    } catch (Throwable t) {}
  }
}
