package fnb.errors;

/**
 * The server could not be reached; detail is the html shown with the failure.
 */
public class ServerUnavailableException extends Exception {

   public String detail;
}
