package fnb.buffer;

/**
 * A thread safe queue that passes packets from a producer thread to a
 * consumer thread using {@linkplain #put(byte[])} and {@linkplain #take()}
 * respectively.
 */
public interface PacketQueue {
  /**
   * Shared marker packet; ConcurrentPacketQueue compares it by reference, so only this instance
   * counts, not any empty array.
   */
  byte[] EMPTY = new byte[0];

  void put(byte[] packet);

  byte[] take();
}
