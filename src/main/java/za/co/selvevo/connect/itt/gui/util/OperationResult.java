/*
 * Holds an operation's outcome. The value constructor always records success with no message, the
 * flag-and-message constructor leaves value null, and toString prints all three fields in
 * brackets.
 */
package za.co.selvevo.connect.itt.gui.util;

public final class OperationResult {
	public final boolean success;
	public final String message;
	public final Object value;

	public OperationResult(Object value) {
		this.success = true;
		this.message = null;
		this.value = value;
	}

	public OperationResult(boolean success, String message) {
		this.success = success;
		this.message = message;
		this.value = null;
	}

	@Override
	public final String toString() {
		return "[" + success + "][" + message + "][" + value + "]";
	}
}
