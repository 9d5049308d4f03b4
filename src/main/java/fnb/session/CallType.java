package fnb.session;

/**
 * Session kinds. A REGISTER root session is the INITIAL one and a CALL is a NAMED session.
 */
public final class CallType {
	public static final int INITIAL = 0;
	public static final int NAMED = 1;
	public static final int GENERIC = 2;
	public static final int REGISTER = INITIAL;
	public static final int CALL = NAMED;
	public static final int UNREGISTER = 3;
	public static final int PING = 4;
}
