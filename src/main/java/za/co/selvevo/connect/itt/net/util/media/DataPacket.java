/*
 * Mutable packet carrying one chunk of a file transfer with its key, offset, total length,
 * checksum and status.
 */
package za.co.selvevo.connect.itt.net.util.media;

import java.util.Arrays;

/**
 * Packet data container
 */
public final class DataPacket {

	String key = "";
	long offset;
	long length;
	String checksum = "";
	byte[] data;
	int status;
	String mediaType = "";

	/**
	 * Copies the first dataLen bytes into a new array, so the caller can reuse its buffer.
	 */
	public final void setData(final byte[] data, final int dataLen) {
		this.data = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			this.data[i] = data[i + 0];
		}
	}

	@Override
	public final String toString() {
		return "DataPacket [key=" + key + ", offset=" + offset + ", length=" + length + ", checksum=" + checksum
				+ ", data=" + Arrays.toString(data) + ", mediaType=" + mediaType + "]";
	}

}
