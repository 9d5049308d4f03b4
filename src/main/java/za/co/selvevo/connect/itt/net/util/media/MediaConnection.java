package za.co.selvevo.connect.itt.net.util.media;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Single media connection to the media server.
 */
public final class MediaConnection {
	
	private static final String TAG = MediaConnection.class.getSimpleName();

	Socket socket;
	private PacketChannel channel;

	public MediaConnection() {

	}

	/**
	 * Constructor
	 * 
	 * @param hostname
	 * @param port
	 * @param user
	 * @param pass
	 * @param mode
	 *            the channel mode sent after authentication
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public MediaConnection(final String hostname, final int port, final String user, final String pass, final int mode)
			throws IOException, GeneralSecurityException {
		boolean connected = false;

		if (socket != null && !socket.isClosed()) {
			connected = true;
		}

		if (!connected) {
			final SocketFactory factory = SSLSocketFactory.getDefault();
			socket = factory.createSocket(hostname, port);
			boolean ok = false;

			try {
				// must perform the handshake for the authentication
				handshake(user, pass);

				// set the channel mode
				socket.getOutputStream().write(mode);

				channel = new SocketMessageChannel(socket);
				ok = true;
			} finally {
				if (!ok) {
					close();
				}
			}
		}
	}

	private void handshake(final String user, final String pass) throws IOException, GeneralSecurityException {

		// get salt length
		int passSaltLen = socket.getInputStream().read();

		// now get salt
		byte[] passSaltBt = new byte[passSaltLen];

		for (int i = 0; i < passSaltBt.length; i++) {
			passSaltBt[i] = (byte) socket.getInputStream().read();
		}

		// create the password in md5
		final String passSalt = new String(passSaltBt);
		final byte[] saltBytes = passSalt.getBytes();
		final byte[] passBytes = pass.getBytes();
		byte[] passHash = new byte[saltBytes.length + passBytes.length];
		System.arraycopy(saltBytes, 0, passHash, 0, saltBytes.length);
		System.arraycopy(passBytes, 0, passHash, saltBytes.length, passBytes.length);

		final MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(passHash);

		String md5Pass = new BigInteger(1, md.digest()).toString(16);

		// prepend zeros to come to desired length
		for (int i = md5Pass.length(); i < 32; i++) {
			md5Pass = "0" + md5Pass;
		}

		// connect and authenticate
		socket.getOutputStream().write(user.length());
		socket.getOutputStream().write(user.getBytes());
		socket.getOutputStream().write(md5Pass.length());
		socket.getOutputStream().write(md5Pass.getBytes());

		// wait for server response
		if (socket.getInputStream().read() == 1) {
			throw new GeneralSecurityException();
		}
	}

	public final void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (final Exception ignored) {

		} finally {
			socket = null;
			channel = null;
		}
	}

	/**
	 * Downloads into the given file; an existing file is deleted instead.
	 * Checked exceptions are rethrown undeclared.
	 * 
	 * @param out
	 * @param listener
	 */
	public final void download(final File out, final ProgressListener listener) {
		FileOutputStream file = null;
		try {
			DataPacket pack;

			if (!out.exists()) {

				final DataInputStream in = new DataInputStream(socket.getInputStream());

				while (socket != null && !socket.isClosed()) {

					// get packet
					try {
						pack = channel.readPacket();
					} catch (final EOFException e) {
						throw e;
					}

					// check status
					if (pack.status == 1) {
						break;
					}
					if (pack.status == 2) {
						throw new RemoteFileGoneException("File no longer exists on thing");
					}

					if (listener != null) {
						if (pack.offset == 0) {
							listener.onProgress(0);
						} else if (pack.offset > 0) {
							listener.onProgress((int) ((double) pack.offset / pack.length * 100D));
						}
					}

					// check if file is open
					if (file == null) {
						file = new FileOutputStream(out, false);
					}

					file.write(pack.data);
				}

				if (file != null) {
					file.close();
				}
				in.close();
				socket.close();
			} else {
				out.delete();
			}
		} catch (final Throwable t) {
			if (file != null) {
				try {
					file.close();
				} catch (final IOException ignored) {
				}
			}
			close();
			throw sneakyThrow(t);
		}
	}

	public final void writeString(final String message) throws IOException {
		final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
		final DataOutputStream outStream = new DataOutputStream(dataBuffer);

		// write the length as a header to avoid partial packeting
		final byte[] messageBytes = message.getBytes();
		outStream.writeInt(messageBytes.length);

		outStream.write(messageBytes);

		outStream.close();
		dataBuffer.close();

		socket.getOutputStream().write(dataBuffer.toByteArray());
		socket.getOutputStream().flush();
	}

	public final void writePacket(final DataPacket packet) throws IOException {
		channel.writePacket(packet);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
