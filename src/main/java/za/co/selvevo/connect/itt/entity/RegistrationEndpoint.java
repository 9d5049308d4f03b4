/*
 * Holds a registration host, port and secure flag. The constructor throws a checked Exception for
 * a null or blank host or for a port outside 1 to 65535, and stores the host untrimmed.
 */
package za.co.selvevo.connect.itt.entity;

public class RegistrationEndpoint {
	private static final String TAG = RegistrationEndpoint.class.getSimpleName();

	public final String host;
	public final int port;
	public final boolean secure;

	public RegistrationEndpoint(String host, int port, boolean secure) throws Exception {
		if (host != null && host.trim().length() != 0) {
			if (port > 0 && port <= 65535) {
				this.host = host;
				this.port = port;
				this.secure = secure;
			} else {
				throw new Exception("Invalid registration port");
			}
		} else {
			throw new Exception("Invalid registration host");
		}
	}
}
