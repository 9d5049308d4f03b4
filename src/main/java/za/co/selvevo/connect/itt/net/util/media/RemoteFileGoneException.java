/*
 * IOException thrown by downloads when the server reports the file as gone.
 */
package za.co.selvevo.connect.itt.net.util.media;

public final class RemoteFileGoneException extends java.io.IOException {

	public RemoteFileGoneException() {
	}

	public RemoteFileGoneException(final String message) {
		super(message);
	}

}
