package fnb.recording;

import android.media.AudioRecord;

import app.codec.Codec;

/**
 * {@link AudioRecord} is a system resource that should be released properly.
 * This Runnable stops and releases an {@link AudioRecord} and closes its
 * codec.
 */
final class RecordReleaser implements Runnable {
  final AudioRecord record;
  final Codec codec;

  RecordReleaser(AudioRecord record, Codec codec) {
    this.record = record;
    this.codec = codec;
  }

  @Override
  public final void run() {
    try {
      // Stop and release each have their own try block, so a failing stop does not skip release.
      if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        record.stop();
      }
    } catch (Throwable t) {}

    try {
      if (record != null) {
        record.release();
      }
    } catch (Throwable t) {}

    // Runs even when the record is null; the codec may also be null when the recording was split.
    if (codec != null) {
      codec.close();
    }
  }
}
