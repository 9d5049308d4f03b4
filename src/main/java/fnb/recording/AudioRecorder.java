package fnb.recording;

import android.media.AudioRecord;
import android.os.Build;

import app.audio.AudioPlayer;
import app.call.AsteriskCallController;
import app.codec.Codec;
import fnb.control.RecorderFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Audio recorder for Android that encodes microphone audio with a codec and
 * sends it over a connection.
 */
public class AudioRecorder {
  private static final String TAG = AudioRecorder.class.getSimpleName();

  /** Marker frame that tells the encoding thread to finish. */
  static final short[] SILENCE = new short[160];

  /** Devices {manufacturer, model} whose recording gets split into a separate encoding thread. */
  private static final String[][] KNOWN_BAD_DEVICES = {{"HTC", "HTC WildFire"}};

  /**
   * True only for an exact, case-insensitive manufacturer and model match. It is passed to
   * RecordThread as split.
   */
  final public boolean legacyDevice;

  public Codec codec;

  final AudioPlayer pacer;
  final public AtomicReference<RecordThread> worker = new AtomicReference<RecordThread>();

  /**
   * Gain of 5/10 until setLevel is called with a level from 1 to 9.
   */
  int nearNum = 5, nearDen = 10;

  final AsteriskCallController connection;

  public AudioRecorder(AsteriskCallController connection, AudioPlayer pacer) {
    // Fails fast, because the recording threads use the connection without a null check.
    if (connection == null) {
      throw new IllegalArgumentException("Invalid Connection");
    }

    boolean knownBad = false;
    for (String[] device : KNOWN_BAD_DEVICES) {
      if (Build.MANUFACTURER.equalsIgnoreCase(device[0]) && Build.MODEL.equalsIgnoreCase(device[1])) {
        knownBad = true;
        break;
      }
    }

    this.connection = connection;
    this.pacer = pacer;
    this.legacyDevice = knownBad;
  }

  public static void reset() {}

  protected static void releaseAsync(AudioRecord object, Codec codec) {
    // Release runs on its own thread so the recording thread can exit without waiting for stop and
    // release.
    Thread worker = new Thread(new RecordReleaser(object, codec));
    worker.start();
  }

  /**
   * Adjust gain
   */
  public final void setLevel(int level) {
    // Levels outside 1 to 9 are ignored. Level 7 maps to {4, 3}, so each sample is multiplied by
    // 4, then divided by 3.
    if (level > 0 && level < 10) {
      nearNum = RecorderFactory.CODEC_TABLE[level - 1][0];
      nearDen = RecorderFactory.CODEC_TABLE[level - 1][1];
    }
  }
}
