/*
 * Frames messages over an SSLSocket. send writes a 4-byte big-endian length followed by the packet
 * bytes. receive waits for the next length, then reads exactly that many bytes into a String. The
 * socket, input and output fields must be set before send or receive is called, and close releases
 * all three.
 */
package za.co.selvevo.connect.itt.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.net.ssl.SSLSocket;

import fnb.ssl.SecureSocketFactory;
import za.co.selvevo.connect.itt.net.packets.Packet;
import za.co.selvevo.connect.itt.util.CloseUtil;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.util.TraceLog;

public class FesterConnection {

   private static final String TAG = FesterConnection.class.getSimpleName();

   final String host;
   final int    port;

   final SecureSocketFactory factory;

   SSLSocket         socket;
   DataInputStream   input;
   DataOutputStream  output;

   public FesterConnection(String host, int port) {

      if (ViewUtils.isBlankOrNull(host)) {
         throw new IllegalArgumentException("Invalid FESTER host name");
      }

      // TCP ports are 16-bit, so 65536 and above are rejected, and so are 0 and negatives.
      if ((port <= 0) || (port > 65535)) {
         throw new IllegalArgumentException("Invalid FESTER host port");
      }

      this.host = host;
      this.port = port;

      this.factory = new SecureSocketFactory(host, 35000);
   }

   public final void close() {

      CloseUtil.closeQuietly(input);
      CloseUtil.closeQuietly(output);
      CloseUtil.closeQuietly(socket);
   }

   /**
    * Synchronized so two threads cannot interleave one packet's length prefix with another
    * packet's body; a null packet writes nothing.
    */
   public final synchronized void send(Packet packet) throws IOException {

      if (packet != null) {

         output.writeInt(packet.getLength());
         output.write(packet.getBytes2());

         // Flushed so the whole frame goes out now instead of waiting in the buffer for later
         // writes.
         output.flush();

         String logMessage = new String(packet.getBytes2());

         TraceLog.traceSent();
      }
   }

   /**
    * Returns the message decoded with the platform default charset. Any failure gives null instead
    * of an exception, including a read timeout, a closed stream or a negative length.
    */
   public final String receive() {

      try {

         String message = null;

         {
            // Wait without limit for the next message, then read its body with a timeout
            socket.setSoTimeout(0);

            int length = input.readInt();

            // From here each read call may block at most 5000 ms, so a sender that stalls mid-body
            // makes receive return null.
            socket.setSoTimeout(5 * 1000);

            byte[] bytes = readBody(input, length);

            message = new String(bytes);

            TraceLog.traceReceived();
         }

         return message;
      }
      catch (Throwable ignored) {
      }

      return null;
   }

   /**
    * Loops because read may return fewer bytes than asked; for length 20000, full reads take 8192,
    * 8192, then 3616 bytes.
    */
   private static byte[] readBody(DataInputStream in, int length) throws IOException {

      if (length < 0) {
         throw new IOException("Invalid message length");
      }

      // The initial capacity is capped at 8192 so a large claimed length is not allocated before
      // any bytes arrive; length 0 returns an empty array.
      ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[8192];
      int remaining = length;

      while (remaining > 0) {
         int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
         // A stream that ends before length bytes arrive is an error, not a short message.
         if (count < 0) {
            throw new EOFException();
         }
         body.write(chunk, 0, count);
         remaining -= count;
      }

      return body.toByteArray();
   }
}
