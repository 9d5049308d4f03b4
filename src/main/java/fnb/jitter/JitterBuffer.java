/*
 * A thread-safe FIFO of PCM frames: add appends, poll removes the oldest frame (or returns null
 * when empty), and reset drops every pending frame.
 */
package fnb.jitter;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Decoded PCM frames waiting to be played, oldest first.
 */
public final class JitterBuffer {
    private final ConcurrentLinkedQueue<short[]> frames = new ConcurrentLinkedQueue<short[]>();

    public int size() {
        return frames.size();
    }

    public short[] poll() {
        return frames.poll();
    }

    public void add(short[] frame) {
        frames.add(frame);
    }

    public void reset() {
        frames.clear();
    }
}
