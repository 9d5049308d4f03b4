// Stands in for android.net.sip.SipException (android.net.sip is gone from the API 35 jar).
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
