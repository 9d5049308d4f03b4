package fnb.pool;

import java.util.ArrayDeque;

/**
 * Sizes of one 20 ms voice frame (8 kHz mono: 160 samples; encoded: the codec's frame size), a pool
 * of released frame arrays, and the most recently played frames.
 */
public final class FrameBuffer {
    private static final int POOL_SIZE = 16;
    public final int byteSize;
    public final int shortSize = 160;
    public final int frameLength = shortSize;
    private final ArrayDeque<byte[]> bytes = new ArrayDeque<byte[]>();
    private final ArrayDeque<short[]> shorts = new ArrayDeque<short[]>();
    private final ArrayDeque<short[]> played = new ArrayDeque<short[]>();

    public FrameBuffer(int frameSize) {
        this.byteSize = frameSize;
    }

    public synchronized void release(byte[] frame) {
        if (frame != null && frame.length == byteSize && bytes.size() < POOL_SIZE) bytes.push(frame);
    }

    public synchronized void release(short[] frame) {
        if (frame != null && frame.length == shortSize && shorts.size() < POOL_SIZE) shorts.push(frame);
    }

    /** Keeps a played frame; only the last POOL_SIZE frames are kept. */
    public synchronized void append(short[] frame) {
        if (played.size() == POOL_SIZE) played.removeFirst();
        played.addLast(frame);
    }
}
