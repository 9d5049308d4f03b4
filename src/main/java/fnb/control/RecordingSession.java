package fnb.control;

import app.audio.AudioPlayer;
import fnb.recording.AudioRecorder;
import fnb.recording.RecordThread;
import fnb.session.NamedSession;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Recording Session.
 * <p>
 * Holds an {@linkplain AudioRecorder} and an {@linkplain AudioPlayer} together
 * with the codec and level settings used to start them.
 */
public final class RecordingSession {

  public final AudioRecorder recorder;
  public final AudioPlayer buffer;

  public int codecType;
  public int frameSize;
  public int gainLevel;

  private AtomicBoolean started = new AtomicBoolean(false);

  /**
   * create a recording session from a recorder, a player and their settings.
   */
  RecordingSession(AudioRecorder recorder, AudioPlayer buffer, int codecType,
      int frameSize, int gainLevel) {
    this.recorder = recorder;
    this.buffer = buffer;
    this.codecType = codecType;
    this.frameSize = frameSize;
    this.gainLevel = gainLevel;
  }

  /**
   * resume playback and start sending recorded audio if the session is
   * started
   */
  public synchronized void resume() {
    // Only a started session resumes. Until startSending runs, the recorder reads frames but
    // discards them.
    if (started.get()) {
      buffer.play();
      try {
        RecordThread worker = recorder.worker.get();
        if (worker != null) {
          RecordThread.startSending(worker);
        }
      } catch (Throwable t) {}
    }
  }

  /**
   * initiate a recording session if not already started for the specified
   * session
   */
  public synchronized void start(NamedSession session) {
    // getAndSet makes repeated starts a no-op until stop clears the flag.
    if (!started.getAndSet(true)) {
      buffer.startPlayback(codecType, frameSize);
      // Must be set before the RecordThread is built, because that constructor starts recording
      // with recorder.codec.
      recorder.codec = RecorderFactory.codecFor(codecType);
      recorder.setLevel(gainLevel);
      recorder.worker.set(new RecordThread(recorder, session, recorder.codec, recorder.legacyDevice));
    }
  }

  /**
   * stop recording and playback of the session
   */
  public synchronized void stop() {
    try {
      // Clearing the reference first means a later resume finds no worker. The join waits at most
      // 250 ms, so the thread may still be finishing.
      RecordThread worker = recorder.worker.getAndSet(null);
      if (worker != null) {
        RecordThread.stopRecording(worker);
        worker.join(250L);
      }
    } catch (Throwable t) {}
    buffer.stop();
    // Cleared last so a new start only runs after teardown.
    started.set(false);
  }
}
