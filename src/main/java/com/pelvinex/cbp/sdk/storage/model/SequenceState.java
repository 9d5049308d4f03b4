/*
 * Holds a sequence index and timestamp pair through plain accessors. toString prefixes the index
 * with text rebuilt from the class's byte table.
 */
package com.pelvinex.cbp.sdk.storage.model;

public class SequenceState {

  private static final byte[] ENCODED_DATA = {2, 11, -97, -115, 13, 11, 13, 25, 11, -20, 38, 7, 5, 20, -34, 46, 29, -20, 21, 28, 7, 6, 16, 4, -12, 32, 24, -4, 13, 20, 17, -47, -15};

  private static int DECODE_OFFSET = 17;

  private int index;

  private long timestamp;

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // decodeString(0, 0, 0) fixes the prefix, so only the appended index varies between calls.
    builder.append(decodeString(0, 0, 0).intern()).append(index);
    return builder.toString();
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setTimestamp(long timeStamp) {
    this.timestamp = timeStamp;
  }

  public long getTimestamp() {
    return timestamp;
  }

  // Decodes a string from the packed byte table
  private static String decodeString(int indexSeed, int lengthSeed, int charSeed) {
    byte[] data = ENCODED_DATA;
    // Length is 30 - 2 × lengthSeed, reading starts after position 3 - 3 × indexSeed, and the
    // first byte is 97 - 4 × charSeed; each later byte is the previous one plus the next table
    // entry minus 11.
    int length = 30 - lengthSeed * 2;
    int position = 3 - indexSeed * 3;
    int current = 97 - charSeed * 4;
    final byte[] out = new byte[length];
    final int last = length - 1;
    int pos = 0;
    if (data == null) {
      current = last + current - 11;
    }
    while (true) {
      out[pos] = (byte) current;
      position++;
      if (pos == last) {
        return new String(out, 0);
      }
      pos++;
      current = data[position] + current - 11;
    }
  }
}
