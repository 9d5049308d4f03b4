package fnb.buffer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An implementation of {@link PacketQueue} that is backed by 
 * {@link ConcurrentLinkedQueue}
 */
public class ConcurrentPacketQueue implements PacketQueue {
  @SuppressWarnings("unused")
  private static final String TAG = ConcurrentPacketQueue.class.getSimpleName();

  private final Queue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();

  @Override
  public final void put(byte[] packet) {
    try {
      // The EMPTY marker is matched by identity and always enqueued without the 50-packet trim, so
      // it is never dropped on arrival.
      if (packet == EMPTY) {
        queue.add(packet);
      } else {
        // keep at most 50 packets, dropping the oldest
        queue.offer(packet);
        if (queue.size() > 50) {
          queue.poll();
        }
      }
    } catch (Throwable t) {}
  }

  @Override
  public final byte[] take() {
    byte[] packet;
    try {
      // Returns null when the queue is empty; EMPTY is returned only if polling throws.
      packet = queue.poll();
    } catch (Throwable t) {
      packet = EMPTY;
    }
    return packet;
  }
}
