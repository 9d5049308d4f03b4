/*
 * Wraps a native codec behind the Codec interface with fixed 33-byte frames, and decodeAt copies
 * one frame out of a larger buffer before calling the native decode.
 */
package za.co.selvevo.connect.gsm.codecs;

import app.codec.Codec;

public class GSM implements Codec {

   private static final String TAG = GSM.class.getSimpleName();

   @Override
   public final int getFrameSize() {
      return 33;  // Codec packet
   }

   @Override
   public native void open();
   @Override
   public native void close();
   @Override
   public native int encode(short[] lin, byte[] code, int offset);
   @Override
   public native int decode(byte[] code, short[] lin);
   @Override
   public final int decodeAt(byte[] buffer, int offset, short[] lin) {
      byte[] code = new byte[getFrameSize()];
      // Exactly 33 bytes are read, so offset plus 33 must not pass the buffer's end, or arraycopy
      // throws.
      System.arraycopy(buffer, offset, code, 0, code.length);
      return decode(code, lin);
   }
}
