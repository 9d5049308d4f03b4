package za.co.selvevo.connect.itt.net.util.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Static transfer helper
 * 
 * Provides an easy way to connect and transfer a file. Operations using this
 * static API are synchronous.
 * 
 * @see MediaConnection
 */
public final class MediaTransfer {

	private static final String TAG = MediaTransfer.class.getSimpleName();

	private static String computeSha1(final File file) {

		String hex = null;

		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-1");
			final byte[] buffer = new byte[65536];
			int len;

			final FileInputStream infile = new FileInputStream(file);
			while ((len = infile.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			infile.close();

			// Convert the digest to hex format
			final byte[] digestBytes = digest.digest();
			final StringBuilder hexString = new StringBuilder();
			for (final Byte digestByte : digestBytes) {
				String hex1 = Integer.toHexString(0xFF & digestByte);
				if (hex1.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex1);
			}

			hex = hexString.toString();

		} catch (final Exception e) {

		}

		return hex;
	}

	/**
	 * This is a convenience method to reduce boilerplate code
	 * 
	 * @param hostname
	 * @param port
	 * @param user
	 * @param pass
	 * @return an outbound connection
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static MediaConnection connect(final String hostname, final int port, final String user, final String pass)
			throws IOException, GeneralSecurityException {

		final MediaConnection connection = new MediaConnection(hostname, port, user, pass, 5);

		return connection;
	}

	/**
	 * Upload a file
	 * 
	 * @param connection
	 * @param key
	 * @param original
	 * @param mediaType
	 * @param listener
	 * @throws Exception
	 */
	public static void upload(final MediaConnection connection, final String key, final File original,
			final String mediaType, final ProgressListener listener) throws Exception {

		final long length = original.length();

		final String checksum = computeSha1(original);

		final FileInputStream stream;
		try {
			stream = new FileInputStream(original);
		} catch (final Exception e) {
			try {
				connection.close();
			} catch (final Exception ignored) {
			}
			throw e;
		}

		try {
			long bytesSent = 0;

			final int DATA_LEN = 30 * 1024 + 1024;
			final byte[] buf = new byte[DATA_LEN];
			int routedDataLen;

			DataPacket pack = new DataPacket();

			pack.checksum = checksum;
			pack.length = length;
			pack.key = key;
			pack.mediaType = mediaType;
			pack.status = 0;

			listener.onProgress(0);
			while ((routedDataLen = stream.read(buf)) != -1) {
				pack.offset = bytesSent;
				pack.setData(buf, routedDataLen);

				connection.writePacket(pack);

				bytesSent += routedDataLen;
				if (bytesSent == 0) {
					listener.onProgress(0);
				} else if (bytesSent > 0) {
					listener.onProgress((int) (((double) bytesSent / pack.length) * 100D));
				}
			}

			// mark the transfer as complete
			pack.status = 1;
			connection.writePacket(pack);

			// a response byte of 1 means the upload failed
			final InputStream sockRead = connection.socket.getInputStream();
			if (sockRead.read() == 1) {
				throw new Exception();
			}
		} finally {
			try {
				connection.close();
			} catch (final Exception ignored) {
			}

			try {
				stream.close();
			} catch (final Exception ignored) {
			}
		}
	}

}
