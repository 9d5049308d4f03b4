/*
 * Consumes recorded PCM frames from a queue shared with a RecordThread, then encodes and sends
 * only the newest frame to the target session, until the AudioRecorder.SILENCE marker arrives. The
 * codec is opened on the constructing thread and closed when run ends, whether the marker or an
 * exception ended the loop. Frame arrays and encoded buffers are returned to the shared
 * FrameBuffer pool after each send.
 */
package fnb.recording;

import app.call.AsteriskCallController;
import app.call.IaxConnection;
import app.codec.Codec;
import fnb.pool.FrameBuffer;
import fnb.frame.EntryBlock;
import fnb.frame.VoiceFrame;
import fnb.session.NamedSession;

import java.util.concurrent.BlockingQueue;

/**
 * Takes recorded frames from a queue, encodes and sends them on a thread of
 * its own, so that the {@link RecordThread} only reads audio.
 */
final class EncodeThread extends Thread {
  final AudioRecorder owner;

  private final Codec codec;
  private final BlockingQueue<short[]> frames;
  private final boolean split;
  private final FrameBuffer pool;
  private final NamedSession target;

  private long time = 0;

  EncodeThread(AudioRecorder owner, NamedSession target, Codec codec,
      BlockingQueue<short[]> frames, FrameBuffer pool, boolean split) {
    super();

    this.owner = owner;
    this.target = target;
    this.codec = codec;
    this.frames = frames;
    this.pool = pool;
    this.split = split;

    codec.open();
    setDaemon(true);
  }

  @Override
  public final void run() {
    try {
      short[] data, shill;
      data = null;
      // The check compares identity, so only the SILENCE array itself ends the loop; a frame with
      // equal contents does not.
      while ((data = this.frames.take()) != AudioRecorder.SILENCE) {

        // skip queued frames and encode only the newest one
        while ((shill = this.frames.poll()) != null) {
          // Older frames are returned to the pool, so a backlog never delays sending the latest
          // audio.
          this.pool.release(data);
          data = shill;
        }

        if (!split) {
          for (int cur = 0; cur < data.length; cur++) {
            data[cur] = (short) ((data[cur] * owner.nearNum) / owner.nearDen);
          }
        }

        byte[] decoded = new byte[pool.byteSize];
        codec.encode(data, decoded, 0);

        AsteriskCallController channel = owner.connection;
        if (target != null && target instanceof NamedSession) {
          // Every 60000 ms of stream time (3000 frames of 20 ms) a full VoiceFrame goes through
          // the controller; every other frame goes as an EntryBlock that keeps only the low 16
          // bits of time, e.g. 60020 becomes -5516.
          if (time % 60000l == 0l) {
            VoiceFrame av = new VoiceFrame(target, decoded, (int) time);
            channel.sendPacket(av, target);
          } else {
            EntryBlock av = new EntryBlock(target.id, decoded, (short) time, (byte) 0);
            try {
              IaxConnection sink = channel.session.get();
              if (sink != null) {
                IaxConnection.send(sink, av.encoded);
              }
            } catch (Throwable t) {}
          }
        }

        this.pool.release(decoded);
        this.pool.release(data);
        // Time advances one 20 ms step per encoded frame, not by wall clock.
        time += 20L;
      }
    } catch (Throwable t) {}

    codec.close();
  }
}
