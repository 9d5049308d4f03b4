package fnb.error;

/**
 * A non-zero code in a server reply (registration). Code 99 means the system is unavailable.
 */
public class ServerFault extends Exception {

   public final int code;

   public ServerFault(int code, String message) {
      super(message);
      this.code = code;
   }
}
