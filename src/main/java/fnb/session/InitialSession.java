/*
 * A Session of kind INITIAL that always starts with status 0.
 */
package fnb.session;

public class InitialSession extends Session {
	private static final String TAG = InitialSession.class.getSimpleName();

	public InitialSession(int id) {
		super(id, 0, CallType.INITIAL);
	}
}
