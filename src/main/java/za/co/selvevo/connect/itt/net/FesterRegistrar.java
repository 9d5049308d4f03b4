/*
 * Obtains a RegistrationEndpoint from a registration server, retrying on failure. register calls
 * connect once per retry delay and sleeps after each attempt that yields no endpoint. Each connect
 * opens its own SSLSocket and sends a "fester.connection.details" request as a length-prefixed
 * packet. It then reads one length-prefixed reply and parses it with RegistrationResponseHandler,
 * whose fields decide between a fault, an endpoint or null. The socket field is non-null only
 * while a connect call is running.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.net.ssl.SSLSocket;

import fnb.error.ServerFault;
import fnb.ssl.SecureSocketFactory;
import za.co.selvevo.connect.itt.entity.RegistrationEndpoint;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.net.packets.RequestPacket;
import za.co.selvevo.connect.itt.util.CloseUtil;
import za.co.selvevo.connect.itt.util.ViewUtils;

class FesterRegistrar {

   private static final String TAG = FesterRegistrar.class.getSimpleName();

   /**
    * One connect attempt per entry, so at most three. Each delay is in milliseconds and follows a
    * failed attempt, including the last, so a full failure sleeps 15000 ms in total.
    */
   private static final long[] RETRY_DELAYS = { 2500, 5000, 7500 };

   private final String host;
   private final int    port;

   private final SecureSocketFactory factory;

   SSLSocket socket = null;

   private Context context = null;

   FesterRegistrar(Context context, String host, int port) {

      if (context == null) {
         throw new IllegalArgumentException("Invalid GOMEZ context");
      }

      if (ViewUtils.isBlankOrNull(host)) {
         throw new IllegalArgumentException("Invalid GOMEZ host name");
      }

      if ((port <= 0) || (port > 65535)) {
         throw new IllegalArgumentException("Invalid GOMEZ host port");
      }

      this.host = host;
      this.port = port;

      this.context = context;

      this.factory = new SecureSocketFactory("*.mobile-service.example", 30000);
   }

   /**
    * Performs one request and reply on a fresh socket. Returns null when the reply has code 0 but
    * a type other than "fester.connection.details".
    */
   private RegistrationEndpoint connect(String host, int port, PacketFactory factory) throws Exception {

      RequestPacket rp = factory.createDefaultRequest("fester.connection.details", new BaseEntity[0]);

      DataInputStream input = null;
      DataOutputStream output = null;

      try {

         String logMessage = null;

         {
            this.socket = (SSLSocket)this.factory.createSocket(host, port);
            // Each read in this exchange fails after 30 seconds without data.
            this.socket.setSoTimeout(30 * 1000);

            output = new DataOutputStream(this.socket.getOutputStream());
            input = new DataInputStream(this.socket.getInputStream());

            output.writeInt(rp.getLength());
            output.write(rp.getBytes2());

            output.flush();
         }

         {
            int length = input.readInt();
            byte[] bytes = readBody(input, length);

            logMessage = new String(bytes);

            RegistrationResponseHandler handler = new RegistrationResponseHandler(this.context);

            Xml.parse(logMessage, handler);

            // The handler starts at code -1, so a reply without a response element, or with an
            // unparseable code attribute, becomes ServerFault -1 with the handler's message.
            if (handler.code != 0) {
               throw new ServerFault(handler.code, handler.message);
            }

            if ("fester.connection.details".equals(handler.type)) {
               return (new RegistrationEndpoint(handler.host, handler.port, handler.deviceIdChanged));
            }
         }

         return (null);
      }
      finally {

         // Runs on every exit, so the streams and socket are closed and the field is cleared after
         // success, a null result and a fault alike.
         CloseUtil.closeQuietly(output);
         CloseUtil.closeQuietly(input);
         CloseUtil.closeQuietly(this.socket);

         this.socket = null;
      }
   }

   final RegistrationEndpoint register(PacketFactory factory) {

      if (factory == null) {
         throw new IllegalArgumentException("Invalid Request factory");
      }

      RegistrationEndpoint endpoint = null;

      Exception error = null;
      int index = 0;

      while ((endpoint == null) && (index < RETRY_DELAYS.length)) {

         try {

            endpoint = this.connect(this.host, this.port, factory);
            // Cleared whenever an attempt returns without throwing. If the last attempt yields
            // null, the generic -1 fault below is thrown instead of an earlier error.
            error = null;
         }
         catch (ServerFault sf) {

            // Code 99 ends registration at once without retrying; every other fault is kept and
            // retried.
            if (sf.code != 99) {
               error = sf;
            }
            else {

               throw sneakyThrow(sf);
            }
         }
         catch (Exception e) {

            error = e;
         }

         if (endpoint == null) {
            try {
               Thread.sleep(RETRY_DELAYS[index]);
            }
            catch (InterruptedException ie) {
               // Restores the interrupt flag before propagating, so callers can still see that the
               // thread was interrupted.
               Thread.currentThread().interrupt();
               throw sneakyThrow(ie);
            }
         }

         index++;
      }

      if (endpoint != null) {
         return (endpoint);
      }

      // Only the error from the latest failing attempt is kept; earlier ones are overwritten.
      if (error != null) {
         throw sneakyThrow(error);
      }

      throw sneakyThrow(new ServerFault(-1, "Invalid response from registration server"));
   }

   private static byte[] readBody(DataInputStream in, int length) throws IOException {

      if (length < 0) {
         throw new IOException("Invalid message length");
      }

      ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[8192];
      int remaining = length;

      while (remaining > 0) {
         int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
         if (count < 0) {
            throw new EOFException();
         }
         body.write(chunk, 0, count);
         remaining -= count;
      }

      return body.toByteArray();
   }

   // Rethrows any exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, and the cast is erased, so checked
      // exceptions pass through unchanged. Callers write throw sneakyThrow(...) so the compiler
      // treats that branch as ending.
      throw (T) thrown;
   }

}
