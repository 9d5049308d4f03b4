package fnb.control;

import android.os.Build;

import app.audio.AudioPlayer;
import app.call.AsteriskCallController;
import app.codec.AlawCodec;
import app.codec.Codec;
import app.codec.CodecIds;
import app.codec.UlawCodec;
import fnb.recording.AudioRecorder;
import fnb.buffer.PacketQueue;

import java.util.Locale;

import za.co.selvevo.connect.gsm.codecs.GSM;

public class RecorderFactory {
  @SuppressWarnings("unused")
  private static final String TAG = RecorderFactory.class.getSimpleName();

  /**
   * Gain ratios {numerator, denominator} for the levels 1 to 9.
   */
  public static final int[][] CODEC_TABLE = {{1, 8},
      {2, 8}, {3, 9}, {4, 8}, {6, 8}, {1, 1}, {4, 3}, {3, 2}, {2, 1}, };

  /**
   * Parses a codec mode. Known devices get their own mode, every other device
   * gets 5; a mode given as a single digit between 1 and 9 overrides both.
   * 
   * @param mode
   *          a codec mode as a single digit, or null
   * @return the codec mode to use
   */
  public static int parseCodecMode(String mode) {
    // Default for any device not matched below.
    int codec = 5;

    try {
      // Branch order matters: the "desire hd" test must stay above "desire", which would also
      // match it. Lowercasing uses a fixed locale so the result does not depend on the device's
      // locale. Any exception here keeps the default.
      if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER)
          && "GT-I9000".equalsIgnoreCase(Build.MODEL)) {
        codec = 2;
      } else if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER)
          && "GT-I9100".equalsIgnoreCase(Build.MODEL)) {
        codec = 3;
      } else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("legend")) {
        codec = 2;
      } else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("desire hd")) {
        codec = 3;
      } else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("desire")) {
        codec = 2;
      } else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("vision")) {
        codec = 3;
      } else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("wildfire")) {
        codec = 2;
      } else if ("Motorola".equalsIgnoreCase(Build.MANUFACTURER)
          && Build.MODEL.toLowerCase(Locale.UK).contains("milestone")) {
        codec = 4;
      }
    } catch (Throwable ne) {}

    try {
      // The pattern must match the whole string, so only "1" to "9" pass and parseInt cannot fail.
      // Values like "0", "10" or " 5" keep the device mode.
      if (mode != null && mode.matches("[1-9]")) {
        codec = Integer.parseInt(mode);
      }
    } catch (Throwable t) {}

    return codec;
  }

  /**
   * Creates a recording session whose recorder and player share the given
   * packet queue.
   */
  public static RecordingSession createSession(AsteriskCallController connection, PacketQueue queue, int codec,
      int farLevel, int nearLevel) {
    // The player is also the recorder's pacer, so each recorded frame drives playback through
    // processFrames.
    AudioPlayer buffer = new AudioPlayer(queue);
    AudioRecorder recorder = new AudioRecorder(connection, buffer);
    return new RecordingSession(recorder, buffer, codec, farLevel, nearLevel);
  }

  /**
   * Retrieve the codec for the codec mode
   * 
   * @param codec
   *          a numerical representation of codec
   * @return a codec for the specified id.
   */
  public static Codec codecFor(int codec) {
    Codec enc;

    // The codec number is 1-based into CodecIds.values(). Below 1 or above the number of
    // constants, the array index throws. Every constant other than ALAW and ULAW gets GSM.
    switch (CodecIds.values()[codec - 1]) {
    case ALAW:
      enc = new AlawCodec();
      break;
    case ULAW:
      enc = new UlawCodec();
      break;
    default:
      enc = new GSM();
      break;
    }
    return enc;
  }
}
