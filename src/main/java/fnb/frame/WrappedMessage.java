/*
 * Wraps a decoded ControlHeader as a ControlFrame; the static wrap factory is the only way to
 * build one.
 */
package fnb.frame;

public class WrappedMessage extends ControlFrame {
	private static final String TAG14 = WrappedMessage.class.getSimpleName();

	private WrappedMessage(ControlHeader header) {
		super(header);
	}

	public static WrappedMessage wrap(ControlHeader header) {
		return new WrappedMessage(header);
	}
}
